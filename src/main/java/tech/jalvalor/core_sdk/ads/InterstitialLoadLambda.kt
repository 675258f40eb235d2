/*
 * A no-argument callback that calls CrackleInterstitialAd.handleLoadError with the captured unit,
 * placement, listener, price and autoShow settings.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadLambda(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val onReady: () -> Unit,
    private val attemptCount: Int,
) : () -> Unit {
    override fun invoke() {
        // Counters are zero, the AdResult is new, the flag is false and the error is
        // AdErrors.internalError. The captured attemptCount goes into the last argument.
        CrackleInterstitialAd.handleLoadError(context, adUnit, placementId, listener, price, autoShow, onReady, 0, 0, AdResult(), false, AdErrors.internalError, attemptCount)
    }
}
