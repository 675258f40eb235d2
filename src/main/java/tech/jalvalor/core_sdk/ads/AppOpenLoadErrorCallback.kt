/*
 * Acts as the error callback of an SSP load attempt and starts the next try through
 * SspAdLoader.tryLoadSsp. All sixteen captured values are forwarded, including timeout, retry
 * delay, retry limit, eCPM, request parameters, placement and attempt number.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenLoadErrorCallback(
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
        // attempt is passed exactly as captured, so any change to how the attempt number advances
        // has to be made inside tryLoadSsp. The arguments are positional and follow the
        // constructor order.
        SspAdLoader.tryLoadSsp(
            context,
            adConfig,
            adUnitId,
            listener,
            floorPrice,
            useBidding,
            onComplete,
            timeoutMs,
            retryDelayMs, maxRetries, ecpm, requestParams, isRewarded, placementId, attempt, sspSettings
        )
    }

}
