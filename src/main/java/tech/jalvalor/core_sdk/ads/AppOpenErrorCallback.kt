/*
 * Continues an app-open load when an AdResult arrives, passing the captured request settings and
 * that result to SspAdLoader.loadAds.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenErrorCallback(
    val context: Context,
    val adConfig: AdUnitInfo,
    val adUnitId: String,
    val listener: CrackleAdListener?,
    val floorPrice: Double,
    val useBidding: Boolean,
    val onComplete: () -> Unit,
    val timeoutMs: Int,
    val retryDelayMs: Int,
    val error: AdsError,
    val errorCode: Int
) : (AdResult) -> Unit {
    override fun invoke(v: AdResult) {
        // The received result takes the slot where the fresh-start actions pass a new AdResult,
        // and the flag that follows is true instead of false.
        SspAdLoader.loadAds(context, adConfig, adUnitId, listener, floorPrice, useBidding, onComplete, timeoutMs, retryDelayMs, v, true, error, errorCode)
    }
}
