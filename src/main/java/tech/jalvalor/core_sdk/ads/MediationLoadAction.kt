/*
 * Defers a native ad load by passing the captured loader, success callback, unit config and unit
 * id to CrackleAdLoader.loadNativeAd.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo

class MediationLoadAction(
    val loader: CrackleAdLoader,
    val onSuccess: (CrackleNativeAd) -> Unit,
    val adConfig: AdUnitInfo,
    val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        CrackleAdLoader.loadNativeAd(loader, onSuccess, adConfig, adUnitId)
    }
}
