/*
 * Records an impression for an app-open ad served from cache, using the cached entry's ad unit,
 * placement and settings.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

internal class AppOpenAdCacheReporter(
    private val ad: CrackleAppOpenAd,
    private val cacheAd: CachedAd
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(ad.context, cacheAd.adUnitInfo.adUnitId, cacheAd.placement, cacheAd.adSettings)
    }
}
