/*
 * Handles the load, failure and click events of one SSP's request for an ad view. A load clears
 * the request's error counter, caches the bid unless the SSP rules it out, signals completion for
 * a first request and records stats. A failure passes the same request parameters to AdLoader2:
 * loadWithFallback for SSP "13" and tryLoadAd for all others. For an ad unit whose t is 1, the ad
 * view's loader also handles the failure, and the shared status flag is set afterwards. Each
 * failure is recorded in the stats.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.cacheBidIfNotSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * isAdStatusReturned is shared with the caller, so setting it here is visible to every holder of
 * that instance.
 */
internal class AdRequestCallback(
    private val adRequestId: String,
    private val bidResult: AdResult,
    private val sspName: String,
    private val isFirst: Boolean,
    private val onAdLoadCompleted: () -> Unit,
    private val isAdStatusReturned: AtomicBoolean,
    private val adUnitInfo: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val adFormats: List<AdFormat>,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val isFirstAdRequest: AtomicBoolean,
    private val refreshAd: () -> Unit,
    private val index: Int,
    private val maxRetries: Int,
    private val adCount: Int,
    private val isBidding: Boolean,
    private val sspSequence: String,
    private val bidAttemptCount: Int,
    private val adSettings: AdSettings?
) : CrackleAdViewAdListener {

    override fun onAdLoaded(eCpm: Double) {
        ErrorCounter.removeErrorCounter(adRequestId)
        bidResult.cacheBidIfNotSsp(sspName)
        // Completion is signalled only by a callback built with isFirst, but the status flag and
        // stats are updated either way.
        if (isFirst) {
            onAdLoadCompleted()
        }
        isAdStatusReturned.set(true)
        AdStats.recordLoaded(adUnitInfo.b, sspName, isFirst, startTime)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Both branches pass 0.0 in the place where a price could go, not the original bid.
        if (sspName == "13") {
            AdLoader2.loadWithFallback(
                context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, isFirst, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, index, maxRetries, adCount, 0.0, bidResult, isBidding,
                sspSequence, bidAttemptCount, adSettings
            )
        } else {
            // When t is 1, handleAdFailure runs first and tryLoadAd still runs after it.
            if (adUnitInfo.t == 1) {
                CrackleAdView.loader.handleAdFailure(
                    isAdStatusReturned, sspName, context, adFormats, adUnitInfo, adRequestId, listener, bidFloor,
                    isFirst, isFirstAdRequest, onAdLoadCompleted, refreshAd, index, maxRetries, adCount, bidResult,
                    isBidding, sspSequence, bidAttemptCount, adSettings
                )
            }
            AdLoader2.tryLoadAd(
                context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, isFirst, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, index, maxRetries, adCount, 0.0, bidResult, isBidding,
                sspSequence, bidAttemptCount, adSettings
            )
        }
        // The flag is set only after those calls have been started, so they begin while it is
        // still unset here.
        if (adUnitInfo.t == 1) {
            isAdStatusReturned.set(true)
        }
        // The failure is recorded whichever branch ran.
        AdStats.recordFailedToLoad(adUnitInfo.b, sspName, startTime)
    }

    override fun onAdClicked() {
        // A null listener skips the app's callback, but the click is still counted.
        listener?.onAdClicked()
        AdStats.recordClick(context, sspName, adSettings)
    }
}
