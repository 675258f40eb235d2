/*
 * Listens to one interstitial load and show, forwarding events to an optional delegate while
 * driving shared CrackleInterstitialAd state. A load failure picks a recovery path from the
 * placement and the unit type. A dismissal or a failed show resets the show counter, fires the
 * pending dismiss callback once and reloads when AdCacheManager reports capacity. The loaded flag
 * is shared with the caller and is set after a successful load, or after a failed one for units of
 * type 1.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdResultUpdater
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialAdListener(
    private val placementId: String,
    private val adConfig: AdResult,
    private val placement: String,
    private val autoShow: Boolean,
    private val onReady: () -> Unit,
    private val loaded: AtomicBoolean,
    private val adUnit: AdUnitInfo,
    private val startTime: Long,
    private val context: Context,
    private val delegate: CrackleAdListener?,
    private val price: Double,
    private val attemptCount: Int,
    private val maxAttempts: Int,
    private val maxRetries: Int,
    private val isBidding: Boolean,
    private val groupId: String,
    private val slotIndex: Int,
    private val latencyTracker: AdSettings?,
) : CrackleAdListener {
    override fun onAdClicked() {
        delegate?.onAdClicked()
        AdStats.recordClick(context, placement, latencyTracker)
    }

    override fun onAdDismissed() {
        // Run the pending callback once, then replace it with a no-op
        CrackleInterstitialAd.shownCount = 0
        // shownCount is zeroed before the pending callback runs, so that callback already sees a
        // count of zero.
        CrackleInterstitialAd.dismissCallback.run()
        CrackleInterstitialAd.dismissCallback = Runnable {}
        if (AdCacheManager.hasCapacity(adUnit)) {
            // The replacement load reuses this listener's unit, placement, delegate and price but
            // none of its retry counters.
            CrackleInterstitialAd.loadAd(context, adUnit, placementId, delegate, price)
        }
        delegate?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        FrequencyCapManager.recordImpression(adUnit)
        delegate?.onAdDisplayed()
    }

    override fun onAdFailedToLoad(error: AdsError) {
        // Placement "13" goes to the fallback loader alone. Every other placement moves on to the
        // next ad, and units of type 1 also start a parallel load first. Both paths pass 0.0 in
        // the slot after maxRetries.
        if (placement == "13") {
            CrackleInterstitialAd.loadFallbackAd(context, adUnit, placementId, delegate, price, autoShow, onReady, attemptCount, maxAttempts, maxRetries, 0.0, adConfig, isBidding, groupId, slotIndex, latencyTracker)
        } else {
            if (adUnit.type == 1) {
                CrackleInterstitialAd.startParallelLoad(loaded, placement, context, adUnit, placementId, delegate, price, autoShow, onReady, attemptCount, maxAttempts, maxRetries, adConfig, isBidding, groupId, slotIndex, latencyTracker)
            }
            CrackleInterstitialAd.loadNextAd(context, adUnit, placementId, delegate, price, autoShow, onReady, attemptCount, maxAttempts, maxRetries, 0.0, adConfig, isBidding, groupId, slotIndex, latencyTracker)
        }
        if (adUnit.type == 1) {
            // For units of type 1 the flag is set even though this load failed, after the recovery
            // load has been started.
            loaded.set(true)
        }
        AdStats.recordFailedToLoad(adUnit.adUnitId, placement, startTime)
    }

    override fun onAdFailedToShow(error: AdsError) {
        // Run the pending callback once, then replace it with a no-op
        CrackleInterstitialAd.shownCount = 0
        CrackleInterstitialAd.dismissCallback.run()
        CrackleInterstitialAd.dismissCallback = Runnable {}
        if (AdCacheManager.hasCapacity(adUnit)) {
            CrackleInterstitialAd.loadAd(context, adUnit, placementId, delegate, price)
        }
        // Unlike a dismissal, this path hands the show error on to the delegate.
        delegate?.onAdFailedToShow(error)
    }

    override fun onAdLoaded(price: Double) {
        ErrorCounter.removeErrorCounter(placementId)
        AdResultUpdater.update(adConfig, placement)
        if (autoShow) {
            // onReady runs only for autoShow loads, and before this listener sets loaded.
            onReady()
        }
        loaded.set(true)
        AdStats.recordLoaded(adUnit.adUnitId, placement, autoShow, startTime)
    }
}
