/*
 * Finishes an ad view load in order: the cached ad is added to the view within the given scope, a
 * refresh is scheduled, then the listener may be told.
 */
package tech.jalvalor.core_sdk.ads

import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd

internal class AdViewLoadCoroutine(
    private val scope: CoroutineScope,
    private val view: CrackleAdView,
    private val adRequest: CachedAd
) {
    fun load() {
        with(view) { scope.addAdView(adRequest) }

        view.scheduleRefresh()

        // getAndSet(false) reads and clears the flag in one step; onAdLoaded fires if it was set
        // or adUnitId is empty, with price 0.0 unless config.z.
        if (view.isRefreshEnabled.getAndSet(false) || AdManager.adUnitId.isEmpty()) {
            view.listener?.onAdLoaded(
                if (AdCacheManager.config.z) {
                    AdPriceCalculator.calculateAdPriceForCpmCal(adRequest, view.bidPrice)
                } else 0.0
            )
        }
    }
}
