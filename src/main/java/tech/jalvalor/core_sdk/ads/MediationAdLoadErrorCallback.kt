/*
 * Mirror of MediationAdLoadCallback2 with the roles swapped: the AdsError is captured at
 * construction and the AdResult arrives at call time, after which both go to
 * CrackleMediationAdView.helper.loadWaterfall.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class MediationAdLoadErrorCallback(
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
    private val error: AdsError,
    private val attempt: Int
) : (AdResult) -> Unit {
    /**
     * Each invocation passes the received adResponse with the stored error and the literal true;
     * loaded is the same AtomicBoolean the creator holds, so its state is shared rather than
     * copied.
     */
    override fun invoke(adResponse: AdResult) {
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
