/*
 * An error callback that passes the AdsError and the captured interstitial load state to
 * CrackleInterstitialAd.handleLoadError.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialFailureLambda(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val autoShow: Boolean,
    private val onReady: () -> Unit,
    private val attemptCount: Int,
    private val maxAttempts: Int,
    private val adConfig: AdResult,
    private val slotIndex: Int,
) : (AdsError) -> Unit {
    override fun invoke(it: AdsError) {
        // Unlike InterstitialLoadLambda, which passes zeros, false and AdErrors.internalError,
        // this path keeps the captured attempt counters and adConfig, sets the flag to true and
        // forwards the real error.
        CrackleInterstitialAd.handleLoadError(context, adUnit, placementId, listener, price, autoShow, onReady, attemptCount, maxAttempts, adConfig, true, it, slotIndex)
    }
}
