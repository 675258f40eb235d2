/*
 * Deferred interstitial load: invoking it calls CrackleInterstitialAd.loadAds with the captured
 * request values and fixed literals for the remaining arguments.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialLoadAction(
    private val context: Context,
    private val placement: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val bidFloor: Double,
    private val onFailure: () -> Unit,
    private val attempt: Int
) : () -> Unit {
    override fun invoke() {
        // The literals (false, 0, 0, a new AdResult(), false, AdErrors.internalError) are
        // identical on every call; only constructor values such as attempt differ between
        // instances.
        CrackleInterstitialAd.loadAds(
            context, placement, adUnitId, listener, bidFloor,
            false, onFailure,
            0, 0, AdResult(),
            false, AdErrors.internalError,
            attempt
        )
    }
}
