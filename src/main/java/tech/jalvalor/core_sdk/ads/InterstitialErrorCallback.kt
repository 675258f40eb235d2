/*
 * Acts as the error callback of an interstitial SSP load attempt and starts the next try through
 * CrackleInterstitialAd.tryLoadSsp. Every captured value of the failed attempt is forwarded, from
 * timing and retry limits to eCPM, request parameters and attempt number.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialErrorCallback(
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
    val ecpm: Double,
    val requestParams: AdResult,
    val isRewarded: Boolean,
    val placementId: String,
    val attempt: Int,
    val sspSettings: AdSettings
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // The sixteen arguments are positional and in constructor order. Swapping two of the same
        // type, such as timeoutMs and retryDelayMs or floorPrice and ecpm, would still compile but
        // change the load.
        CrackleInterstitialAd.tryLoadSsp(
            context,
            adConfig,
            adUnitId,
            listener,
            floorPrice,
            useBidding,
            onComplete,
            timeoutMs,
            retryDelayMs,
            maxRetries,
            ecpm,
            requestParams,
            isRewarded,
            placementId,
            attempt,
            sspSettings
        )
    }
}
