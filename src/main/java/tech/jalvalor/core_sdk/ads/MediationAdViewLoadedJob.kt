/*
 * Reports a loaded mediation ad view to its listener, priced when bidding is enabled.
 */
package tech.jalvalor.core_sdk.ads

import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.SdkState

class MediationAdViewLoadedJob(
    val view: CrackleMediationAdView,
    val cachedAd: CachedAd
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // getAndSet clears retryEnabled atomically. If the flag was already false, the job goes on
        // only when SdkState.appKey is empty, so with a non-empty key a second run stops here.
        if (!view.retryEnabled.getAndSet(false) && SdkState.appKey.length != 0) return
        val l = view.listener ?: return
        val price = if (AdCacheManager.config.biddingEnabled) {
            AdPriceCalculator.getPrice(cachedAd, view.bidPrice)
        } else {
            0.0
        }
        l.onAdLoaded(price)
    }
}
