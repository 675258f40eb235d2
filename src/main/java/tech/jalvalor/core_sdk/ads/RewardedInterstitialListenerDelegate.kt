package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidUtils
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Listener for one network's rewarded interstitial load attempt. It keeps the whole load context so a
 * failure can carry on with the same retry count, index and settings.
 */
class RewardedInterstitialListenerDelegate(
    private val adUnitId: String,
    private val adRequestConfig: AdResult,
    private val networkId: String,
    private val invokeOnLoad: Boolean,
    private val onLoadCallback: () -> Unit,
    private val loadedFlag: AtomicBoolean,
    private val adInfo: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val rewardAmount: Double,
    private val retryCount: Int,
    private val maxRetries: Int,
    private val timeoutSeconds: Int,
    private val isTest: Boolean,
    private val placementId: String,
    private val index: Int,
    private val loadParams: AdSettings?
) : CrackleAdListener {

    /**
     * The error count for this ad unit is cleared first, so a later failure starts counting from
     * zero.
     */
    override fun onAdLoaded(ecpm: Double) {
        ErrorCounter.removeErrorCounter(adUnitId)
        BidUtils.cacheBidIfNotSsp(adRequestConfig, networkId)
        // onLoadCallback runs only when invokeOnLoad is set, but loadedFlag is set either way.
        if (invokeOnLoad) {
            onLoadCallback()
        }
        loadedFlag.set(true)
        AdStats.recordLoaded(
            adInfo.id,
            networkId,
            invokeOnLoad,
            startTime
        )
    }

    /**
     * A load failure never reaches listener from here. It is handed to the next load step with a
     * bid of 0.0.
     */
    override fun onAdFailedToLoad(adsError: AdsError) {
        // Network id "13" goes to loadWithFallback, and every other network goes through
        // loadNextSequence.
        if (networkId == "13") {
            SspRewardedLoader.loadWithFallback(
                context,
                adInfo,
                adUnitId,
                listener,
                rewardListener,
                rewardAmount,
                invokeOnLoad,
                onLoadCallback,
                retryCount,
                maxRetries,
                timeoutSeconds,
                0.0,
                adRequestConfig,
                isTest,
                placementId,
                index,
                loadParams
            )
        } else {
            // For type 1 units the SSP error handler runs first, and loadNextSequence still runs
            // after it.
            if (adInfo.type == 1) {
                SspRewardedLoader.handleSspFailure(
                    loadedFlag,
                    networkId,
                    context,
                    adInfo,
                    adUnitId,
                    listener,
                    rewardListener,
                    rewardAmount,
                    invokeOnLoad,
                    onLoadCallback,
                    retryCount,
                    maxRetries,
                    timeoutSeconds,
                    adRequestConfig,
                    isTest,
                    placementId,
                    index,
                    loadParams
                )
            }
            SspRewardedLoader.loadNextSequence(
                context,
                adInfo,
                adUnitId,
                listener,
                rewardListener,
                rewardAmount,
                invokeOnLoad,
                onLoadCallback,
                retryCount,
                maxRetries,
                timeoutSeconds,
                0.0,
                adRequestConfig,
                isTest,
                placementId,
                index,
                loadParams
            )
        }
        // Type 1 units set loadedFlag even on failure, after the next load has been started.
        if (adInfo.type == 1) loadedFlag.set(true)
        AdStats.recordFailedToLoad(
            adInfo.id,
            networkId,
            startTime
        )
    }

    /**
     * The impression counts toward the frequency cap before the app's listener is told.
     */
    override fun onAdDisplayed() {
        FrequencyCapManager.recordImpression(adInfo)
        listener?.onAdDisplayed()
    }

    /**
     * A replacement ad is loaded only while the cache has capacity. The app's listener is told
     * after that load has been started.
     */
    override fun onAdDismissed() {
        if (AdCacheManager.hasCapacity(adInfo)) {
            SspRewardedLoader.loadRewardedInterstitialAd(
                context,
                adInfo,
                adUnitId,
                listener,
                rewardListener,
                rewardAmount
            )
        }
        listener?.onAdDismissed()
    }

    /**
     * A failed show triggers the same capacity-checked reload as a dismissal.
     */
    override fun onAdFailedToShow(adsError: AdsError) {
        if (AdCacheManager.hasCapacity(adInfo)) {
            SspRewardedLoader.loadRewardedInterstitialAd(
                context,
                adInfo,
                adUnitId,
                listener,
                rewardListener,
                rewardAmount
            )
        }
        listener?.onAdFailedToShow(adsError)
    }

    /**
     * The click reaches the app before stats are recorded.
     */
    override fun onAdClicked() {
        listener?.onAdClicked()
        AdStats.recordClick(
            context,
            networkId,
            loadParams
        )
    }
}
