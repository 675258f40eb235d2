/*
 * Revenue callback that records each reported amount in AdStats under the captured ad unit id and
 * the SSP's name.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspPriceReporter(
    private val adRequest: AdUnitInfo,
    private val ssp: SSP
) : (Double) -> Unit {
    override fun invoke(it: Double) {
        AdStats.recordRevenue(adRequest.adUnitId, ssp.name, it)
    }
}
