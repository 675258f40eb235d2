/*
 * Turns a load error into a retry by capturing every request parameter at construction and handing
 * all of them to SspAdLoader2.retryLoadAds when an AdsError arrives.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdLoadErrorCallback(
    private val context: Context,
    private val adUnits: List<AdFormat>,
    private val placement: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val useCache: Boolean,
    private val onSuccess: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val retryCount: Int,
    private val floorPrice: Double,
    private val adResponse: AdResult,
    private val isTest: Boolean,
    private val requestId: String,
    private val attempt: Int,
    private val adConfig: AdSettings?
) : (AdsError) -> Unit {
    /**
     * The received error is not used, so the retry gets the same arguments whatever failed; the
     * order must match retryLoadAds's positional parameters, since many neighbours share types
     * such as Int, Double and Boolean.
     */
    override fun invoke(error: AdsError) {
        SspAdLoader2.retryLoadAds(
            context, adUnits, placement, adUnitId, listener, bidFloor, useCache,
            onSuccess, width, height, retryCount, floorPrice, adResponse, isTest, requestId, attempt, adConfig
        )
    }
}
