/*
 * When invoked, records an impression in AdStats for the captured unit, using the chosen SSP's
 * name and settings.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

class SspSelectAction(
    val context: Context,
    val adConfig: AdUnitInfo,
    val ssp: SSP,
    val sspSettings: AdSettings
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(context, adConfig.adUnitId, ssp.name, sspSettings)
    }
}
