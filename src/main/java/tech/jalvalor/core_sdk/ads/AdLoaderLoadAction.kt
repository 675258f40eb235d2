/*
 * Defers a unified ad load by holding the loader, both callbacks, the unit config and the unit id
 * until invoke, which hands them unchanged to CrackleAdLoader.loadUnifiedAd.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdLoaderLoadAction(
    val loader: CrackleAdLoader,
    val onSuccess: (CrackleNativeAd) -> Unit,
    val onError: (CrackleAdView) -> Unit,
    val adConfig: AdUnitInfo,
    val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        CrackleAdLoader.loadUnifiedAd(loader, onSuccess, onError, adConfig, adUnitId)
    }
}
