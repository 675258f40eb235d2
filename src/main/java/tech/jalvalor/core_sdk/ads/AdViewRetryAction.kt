/*
 * Retry action that, when invoked, requests a new ad on the held view for the stored id and
 * placement.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdUnitInfo

internal class AdViewRetryAction(
    private val adView: CrackleAdView,
    private val placement: AdUnitInfo,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        adView.requestAd(adUnitId, placement)
    }
}
