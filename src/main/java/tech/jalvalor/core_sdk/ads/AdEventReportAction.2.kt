package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class AdEventReportAction(
    private val context: Context,
    private val placement: AdUnitInfo,
    private val ssp: SSP,
    private val adSettings: AdSettings,
) : () -> Unit {
    override fun invoke() {
        // Each impression is tagged with the SSP's name, so stats are kept per network.
        AdStats.recordImpression(context, placement.adUnitId, ssp.name, adSettings)
    }
}
