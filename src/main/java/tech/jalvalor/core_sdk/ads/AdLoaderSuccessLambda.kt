/*
 * Adapts an ad-unit callback into a unified native ad load: each invocation hands the received
 * unit to CrackleAdLoader.loadUnifiedAd along with the stored loader and both result callbacks.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

internal class AdLoaderSuccessLambda(
    private val loader: CrackleAdLoader,
    private val onSuccess: (CrackleNativeAd) -> Unit,
    private val onFailure: (CrackleAdView) -> Unit,
) : (AdUnitInfo) -> Unit {
    override fun invoke(adUnit: AdUnitInfo) {
        CrackleAdLoader.loadUnifiedAd(loader, onSuccess, onFailure, adUnit, System.currentTimeMillis().toString())
    }
}
