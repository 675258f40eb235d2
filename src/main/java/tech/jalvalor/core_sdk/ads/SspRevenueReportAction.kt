/*
 * Records revenue under the placement's b field and the SSP name, converting any Number to Double
 * first, so Int or Float values are accepted.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspRevenueReportAction(
    private val placement: AdUnitInfo,
    private val ssp: SSP
) : (Number) -> Unit {
    override fun invoke(revenue: Number) {
        AdStats.recordRevenue(placement.b, ssp.name, revenue.toDouble())
    }
}
