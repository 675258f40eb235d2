/*
 * A no-argument callback that starts an SSP ad load for the captured unit and placement.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenLoadLambda(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val onFailure: () -> Unit,
    private val slotIndex: Int,
) : () -> Unit {
    override fun invoke() {
        // Each invocation passes zero for both counters, a fresh AdResult, false and
        // AdErrors.internalError, so no load state carries over from an earlier call.
        SspAdLoader.loadAds(context, adUnit, placementId, listener, price, false, onFailure, 0, 0, AdResult(), false, AdErrors.internalError, slotIndex)
    }
}
