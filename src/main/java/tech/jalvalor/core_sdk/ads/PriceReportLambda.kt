/*
 * Records a reported revenue value in AdStats under the cached ad's unit id and network.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd

class PriceReportLambda(private val ad: CachedAd) : Function1<Double, Unit> {
    override fun invoke(revenue: Double) {
        AdStats.recordRevenue(ad.adUnitInfo.adUnitId, ad.network, revenue)
    }
}
