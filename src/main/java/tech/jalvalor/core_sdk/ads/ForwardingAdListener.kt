/*
 * Wraps a CrackleAdListener for one network load attempt and adds bookkeeping and follow-up loads.
 * On a successful load it clears the unit's error counter, caches the bid, runs the load callback
 * if asked, sets the shared loadedFlag and records stats. On a failed load it starts another load:
 * network "13" goes through loadWithFallback and other networks through tryLoadSsp, with type-1
 * units first getting handleSspTimeout. On dismissal or a failed show it starts a default load
 * when the cache has capacity, then passes the event on to the delegate.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.BidUtils
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class ForwardingAdListener(
    private val unitId: String,
    private val adFormat: AdResult,
    private val networkId: String,
    private val invokeOnLoad: Boolean,
    private val onLoadCallback: () -> Unit,
    private val loadedFlag: AtomicBoolean,
    private val unitInfo: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val delegate: CrackleAdListener?,
    private val bidPrice: Double,
    private val tier: Int,
    private val slot: Int,
    private val attempt: Int,
    private val preload: Boolean,
    private val tag: String,
    private val order: Int,
    private val tracker: AdSettings?
) : CrackleAdListener {

    override fun onAdLoaded(price: Double) {
        ErrorCounter.removeErrorCounter(unitId)
        BidUtils.cacheBidIfNotSsp(adFormat, networkId)

        if (invokeOnLoad) {
            onLoadCallback()
        }
        loadedFlag.set(true)
        AdStats.recordLoaded(unitInfo.adUnitId, networkId, invokeOnLoad, startTime)
    }

    override fun onAdFailedToLoad(error: AdsError) {
        // Network "13" takes its own fallback load path.
        if (networkId == "13") {
            // Neither follow-up path receives the AdsError itself.
            SspAdLoader.loadWithFallback(
                context, unitInfo, unitId, delegate, bidPrice,
                invokeOnLoad, onLoadCallback, tier, slot, attempt,
                0.0, adFormat, preload, tag, order, tracker
            )
        } else {
            if (unitInfo.type == 1) {
                // Type-1 units get handleSspTimeout before tryLoadSsp, and both use the same
                // loadedFlag.
                SspAdLoader.handleSspTimeout(
                    loadedFlag, networkId, context, unitInfo, unitId, delegate, bidPrice,
                    invokeOnLoad, onLoadCallback, tier, slot, attempt,
                    adFormat, preload, tag, order, tracker
                )
            }
            SspAdLoader.tryLoadSsp(
                context, unitInfo, unitId, delegate, bidPrice,
                invokeOnLoad, onLoadCallback, tier, slot, attempt,
                0.0, adFormat, preload, tag, order, tracker
            )
        }
        // For type-1 units the flag is set even on failure, after the follow-up load has been
        // started.
        if (unitInfo.type == 1) {
            loadedFlag.set(true)
        }
        AdStats.recordFailedToLoad(unitInfo.adUnitId, networkId, startTime)
    }

    override fun onAdDisplayed() {
        // The impression is counted before the delegate hears of it.
        FrequencyCapManager.recordImpression(unitInfo)
        delegate?.onAdDisplayed()
    }

    override fun onAdClicked() {
        delegate?.onAdClicked()
        AdStats.recordClick(context, networkId, tracker)
    }

    override fun onAdDismissed() {
        // The refill is skipped when AdCacheManager reports no capacity. The delegate is notified
        // either way, after any refill request.
        if (AdCacheManager.hasCapacity(unitInfo)) {
            SspAdLoader.loadAdWithDefaults(context, unitInfo, unitId, delegate, bidPrice)
        }
        delegate?.onAdDismissed()
    }

    override fun onAdFailedToShow(error: AdsError) {
        if (AdCacheManager.hasCapacity(unitInfo)) {
            SspAdLoader.loadAdWithDefaults(context, unitInfo, unitId, delegate, bidPrice)
        }
        delegate?.onAdFailedToShow(error)
    }
}
