/*
 * Records an impression for a cached rewarded ad, from the cached request's ad unit, SSP name and
 * settings, each time it is invoked.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

internal class AdShowCallback(
    private val ad: CrackleRewardedAd,
    private val request: CachedAd
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(ad.context, request.adUnitInfo.b, request.sspName, request.adSettings)
    }
}
