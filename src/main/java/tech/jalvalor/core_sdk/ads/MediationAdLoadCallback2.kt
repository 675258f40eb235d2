/*
 * Turns a failure into the next waterfall step: on an AdsError it calls
 * CrackleMediationAdView.helper.loadWaterfall with all captured request state plus that error. The
 * AtomicBoolean loaded is held by reference, so every callback built with the same instance sees
 * one shared flag, whichever code sets it.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class MediationAdLoadCallback2(
    private val context: Context,
    private val adUnits: List<AdFormat>,
    private val placement: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val useCache: Boolean,
    private val loaded: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val adResponse: AdResult,
    private val attempt: Int
) : (AdsError) -> Unit {
    /**
     * Here the AdResult is fixed at construction and the error comes from the call, the reverse of
     * MediationAdLoadErrorCallback; both pass the literal true in the same slot.
     */
    override fun invoke(error: AdsError) {
        CrackleMediationAdView.helper.loadWaterfall(
            context,
            adUnits,
            placement,
            adUnitId,
            listener,
            bidFloor,
            useCache,
            loaded,
            onSuccess,
            onFailure,
            width,
            height,
            adResponse,
            true,
            error,
            attempt
        )
    }
}
