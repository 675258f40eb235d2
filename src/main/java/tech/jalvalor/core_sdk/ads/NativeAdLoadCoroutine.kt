/*
 * Delivers a cached native ad. run tells the loader's listener it loaded, priced by
 * AdPriceCalculator only when eCPM is enabled and 0.0 otherwise. It then casts the ad object to
 * CrackleNativeAd and passes it to the callback.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd

class NativeAdLoadCoroutine(
    private val loader: CrackleAdLoader,
    private val ad: CachedAd,
    private val callback: (CrackleNativeAd) -> Unit
) {
    fun run() {
        loader.listener?.onAdLoaded(
            if (AdCacheManager.config.ecpmEnabled) AdPriceCalculator.calculate(ad, loader.bidPrice) else 0.0
        )
        callback(ad.adObject as CrackleNativeAd)
    }
}
