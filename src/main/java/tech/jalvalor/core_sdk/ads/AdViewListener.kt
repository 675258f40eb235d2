/*
 * Receives the load, failure and click events for one view ad request and turns them into updates
 * of shared state and follow-up loads. Every constructor argument is captured so that a failure
 * can pass the same request context unchanged to SspWaterfallLoader or to the fallback helper.
 * isAdStatusReturned is an AtomicBoolean shared with the caller. onAdLoaded always sets it, while
 * onAdFailedToLoad sets it only when the unit's parallelCount is 1. Each callback also records its
 * event in AdStats.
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
import tech.jalvalor.core_sdk.core.ResponseCounter
import tech.jalvalor.core_sdk.core.cacheBidIfNotSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewListener(
    private val adRequestId: String,
    private val crackleInAppBid: AdResult,
    private val sspName: String,
    private val isCacheRequested: Boolean,
    private val onAdLoadCompleted: () -> Unit,
    private val isAdStatusReturned: AtomicBoolean,
    private val adUnitInfo: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val adFormat: List<AdFormat>,
    private val listener: CrackleAdViewAdListener?,
    private val ecpm: Double,
    private val isFirstAdRequest: AtomicBoolean,
    private val refreshAd: () -> Unit,
    private val sspCounter: Int,
    private val sspCount: Int,
    private val expectedResponses: Int,
    private val isFirstDruidAd: Boolean,
    private val sspSequence: String,
    private val retryAttempt: Int,
    private val adSettings: AdSettings?
) : CrackleAdViewAdListener {

    override fun onAdLoaded(eCpm: Double) {
        // The response counter for this request id is reset first. The bid then goes to
        // cacheBidIfNotSsp with this sspName, and onAdLoadCompleted runs only for loads made with
        // isCacheRequested set.
        ResponseCounter.reset(adRequestId)
        crackleInAppBid.cacheBidIfNotSsp(sspName)
        if (isCacheRequested) {
            onAdLoadCompleted()
        }
        isAdStatusReturned.set(true)
        AdStats.recordLoaded(adUnitInfo.adUnitId, sspName, isCacheRequested, startTime)
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // An sspName of "13" goes straight to SspWaterfallLoader.loadAds. Any other name goes to
        // loadIfReady, and loadWithFallback runs before it when parallelCount is 1. Both waterfall
        // calls pass 0.0 in the price slot after expectedResponses.
        if (sspName == "13") {
            SspWaterfallLoader.loadAds(
                context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, sspCounter, sspCount, expectedResponses, 0.0, crackleInAppBid,
                isFirstDruidAd, sspSequence, retryAttempt, adSettings
            )
        } else {
            if (adUnitInfo.parallelCount == 1) {
                CrackleMediationAdView.helper.loadWithFallback(
                    isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId, listener, ecpm,
                    isCacheRequested, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                    expectedResponses, crackleInAppBid, isFirstDruidAd, sspSequence, retryAttempt, adSettings
                )
            }
            SspWaterfallLoader.loadIfReady(
                context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, sspCounter, sspCount, expectedResponses, 0.0, crackleInAppBid,
                isFirstDruidAd, sspSequence, retryAttempt, adSettings
            )
        }
        // On failure, the shared flag is marked only for a unit with parallelCount 1. For any
        // other count it is left unchanged here.
        if (adUnitInfo.parallelCount == 1) {
            isAdStatusReturned.set(true)
        }
        AdStats.recordFailedToLoad(adUnitInfo.adUnitId, sspName, startTime)
    }

    override fun onAdClicked() {
        // The click is forwarded to the publisher listener when one is set, then counted even when
        // the listener is null.
        listener?.onAdClicked()
        AdStats.recordClick(context, sspName, adSettings)
    }
}
