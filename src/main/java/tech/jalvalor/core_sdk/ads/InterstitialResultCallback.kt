/*
 * Receives the SSP's bid result and continues the interstitial load by calling
 * CrackleInterstitialAd.loadSspAppOpenAd with the chosen SSP and the captured request settings.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class InterstitialResultCallback(
    val ssp: SSP,
    val context: Context,
    val adConfig: AdUnitInfo,
    val adUnitId: String,
    val listener: CrackleAdListener?,
    val floorPrice: Double,
    val useBidding: Boolean,
    val onComplete: () -> Unit,
    val timeoutMs: Int,
    val retryDelayMs: Int,
    val maxRetries: Int,
    val isRewarded: Boolean,
    val placementId: String,
    val attempt: Int,
    val sspSettings: AdSettings
) : (AdResult) -> Unit {
    override fun invoke(v: AdResult) {
        // requestId and price are read from the received result and passed next to the whole
        // result, followed by true.
        CrackleInterstitialAd.loadSspAppOpenAd(ssp, context, adConfig, adUnitId, listener, floorPrice, useBidding, onComplete, timeoutMs, retryDelayMs, maxRetries, isRewarded, placementId, attempt, sspSettings, v.requestId, v.price, v, true)
    }
}
