/*
 * Records an impression for a rewarded interstitial, taking the context from the ad and the unit's
 * b field, SSP name and settings from the cached request.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

internal class RewardedInterstitialReportAction(
    private val ad: CrackleRewardedInterstitialAd,
    private val request: CachedAd
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(
            ad.context,
            request.adUnitInfo.b,
            request.sspName,
            request.adSettings
        )
    }
}
