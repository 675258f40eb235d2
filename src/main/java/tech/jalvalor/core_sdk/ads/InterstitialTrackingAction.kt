/*
 * A no-argument action that records an impression. It takes the context from the interstitial ad
 * and the unit id, placement and settings from the captured CachedAd.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

class InterstitialTrackingAction(
    private val interstitialAd: CrackleInterstitialAd,
    private val adResult: CachedAd
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(
            interstitialAd.context,
            adResult.adUnitInfo.id,
            adResult.placement,
            adResult.settings
        )
    }
}
