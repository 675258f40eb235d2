/*
 * Deferred callback that records an impression in AdStats for the captured ad unit id under the
 * SSP's name, passing the optional settings through, possibly null.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspImpressionLambda(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val ssp: SSP,
    private val adSettings: AdSettings?
) : () -> Unit {
    override fun invoke() {
        AdStats.recordImpression(context, adUnitInfo.adUnitId, ssp.name, adSettings)
    }
}
