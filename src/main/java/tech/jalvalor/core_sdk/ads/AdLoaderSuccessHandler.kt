/*
 * Builds a reusable success callback for ad view loads. The callback captures every argument of a
 * load, and when it receives an AdResult it calls CrackleAdLoader.loadAds again with that result
 * in the request config position. It passes true as the flag and the error it captured when it was
 * built.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdLoaderSuccessHandler(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnit: String,
    private val listener: CrackleAdViewAdListener?,
    private val rewardAmount: Double,
    private val refresh: Boolean,
    private val completionAllLoad: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val error: AdsError,
    private val retryCount: Int
) : (AdResult) -> Unit {
    /**
     * retryCount is forwarded unchanged here, so any increase must happen inside loadAds.
     */
    override fun invoke(adRequestConfig: AdResult) {
        CrackleAdLoader.loadAds(
            context,
            adUnitInfo,
            adUnit,
            listener,
            rewardAmount,
            refresh,
            completionAllLoad,
            width,
            height,
            adRequestConfig,
            true,
            error,
            retryCount
        )
    }
}
