/*
 * Wraps an impression report as a zero-argument function: invoking it passes the stored context,
 * the placement's b field, the SSP name and the settings to AdStats.recordImpression.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class AdEventReportAction(
    private val context: Context,
    private val placement: AdUnitInfo,
    private val ssp: SSP,
    private val adConfig: AdSettings
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(context, placement.b, ssp.name, adConfig)
    }
}
