/*
 * Given an AdUnitInfo, starts a native ad load with the captured loader and callback, keyed by the
 * current time in milliseconds.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class LoadAdLambda(
    private val loader: CrackleAdLoader,
    private val callback: (CrackleNativeAd) -> Unit
) : Function1<AdUnitInfo, Unit> {
    override fun invoke(unitInfo: AdUnitInfo) {
        CrackleAdLoader.loadNativeAd(
            loader,
            callback,
            unitInfo,
            System.currentTimeMillis().toString()
        )
    }
}
