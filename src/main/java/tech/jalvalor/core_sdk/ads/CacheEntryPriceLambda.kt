/*
 * Turns a reported revenue amount into an AdStats revenue record keyed by the cached ad's unit ID
 * and placement.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

internal class CacheEntryPriceLambda(
    private val cacheEntry: CachedAd,
) : (Double) -> Unit {
    override fun invoke(revenue: Double) {
        AdStats.recordRevenue(cacheEntry.adUnitInfo.adUnitId, cacheEntry.placementId, revenue)
    }
}
