/*
 * Continues a unified SSP load once an AdResult arrives: the callback holds every request
 * parameter and forwards them, together with the result, to SspAdLoader2.loadUnifiedSsp.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class SspLoadCallback(
    private val ssp: SSP,
    private val context: Context,
    private val placement: AdUnitInfo,
    private val adUnits: List<AdFormat>,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidPrice: Double,
    private val isTest: Boolean,
    private val onSuccess: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val retryCount: Int,
    private val isRewarded: Boolean,
    private val requestId: String,
    private val maxRetries: Int,
    private val adConfig: AdSettings?
) : (AdResult) -> Unit {
    /**
     * The result is passed three ways, as its i and p fields and as the whole object, followed by
     * a literal true; argument order must match loadUnifiedSsp's positional parameters, since
     * neighbours share Int and Boolean types.
     */
    override fun invoke(adResponse: AdResult) {
        SspAdLoader2.loadUnifiedSsp(
            ssp, context, placement, adUnits, adUnitId, listener,
            bidPrice, isTest, onSuccess, width, height, retryCount,
            isRewarded, requestId, maxRetries, adConfig,
            adResponse.i, adResponse.p, adResponse, true
        )
    }
}
