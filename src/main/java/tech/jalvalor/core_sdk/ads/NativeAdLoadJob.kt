/*
 * Finishes a load from a cached ad. First the loader's listener, if set, gets the price, or 0.0
 * when bidding is off. Then a CrackleNativeAd goes to onLoaded, and any other content is wrapped
 * in a new CrackleAdView that is passed to onViewReady and stored on the loader.
 */
package tech.jalvalor.core_sdk.ads

import kotlinx.coroutines.CoroutineScope
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd

class NativeAdLoadJob(
    val loader: CrackleAdLoader,
    val cachedAd: CachedAd,
    val onLoaded: (Any) -> Unit,
    val onViewReady: (CrackleAdView) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loader.listener?.let { l ->
            val price = if (AdCacheManager.config.biddingEnabled) {
                AdPriceCalculator.getPrice(cachedAd, loader.bidPrice)
            } else {
                0.0
            }
            l.onAdLoaded(price)
        }
        val adContent = cachedAd.ad
        if (adContent is CrackleNativeAd) {
            onLoaded(adContent)
        } else {
            val adView = CrackleAdView(loader.context)
            adView.ad = cachedAd
            // addAdView runs with the view as dispatch receiver and the coroutine scope as
            // extension receiver.
            with(adView) { scope.addAdView(cachedAd) }
            onViewReady(adView)
            loader.adView = adView
        }
    }
}
