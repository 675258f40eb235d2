/*
 * Defers view.loadAdForRequest for the captured unit id and config until invoked.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdUnitInfo

class MediationAdViewRequest(
    val view: CrackleMediationAdView,
    val adConfig: AdUnitInfo,
    val adUnitId: String
) : () -> Unit {
    operator override fun invoke() {
        view.loadAdForRequest(adUnitId, adConfig)
    }
}
