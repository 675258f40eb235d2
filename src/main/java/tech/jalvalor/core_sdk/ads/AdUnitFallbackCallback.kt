/*
 * Holds two deferred actions that each start loadWaterfall on CrackleMediationAdView's helper with
 * the request they captured. Both pass the two ints as 0, a new empty AdResult, false and the
 * internal error. The fallback form passes false and a new AtomicBoolean for the cache and
 * first-request arguments. The load form passes its caller's values for both.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdUnitFallbackCallback(
    private val context: Context,
    private val adFormat: List<AdFormat>,
    private val adUnitInfo: AdUnitInfo,
    private val adRequestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val ecpm: Double,
    private val onAdLoadCompleted: () -> Unit,
    private val refreshAd: () -> Unit,
    private val retryAttempt: Int
) : () -> Unit {
    override fun invoke() {
        // A new AtomicBoolean on each call means no other caller sees or changes the first-request
        // flag of this run.
        CrackleMediationAdView.helper.loadWaterfall(
            context, adFormat, adUnitInfo, adRequestId, listener, ecpm, false, AtomicBoolean(false),
            onAdLoadCompleted, refreshAd, 0, 0, AdResult(), false, AdErrors.internalError, retryAttempt
        )
    }
}

internal class AdUnitLoadCallback(
    private val context: Context,
    private val adFormat: List<AdFormat>,
    private val adUnitInfo: AdUnitInfo,
    private val adRequestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val ecpm: Double,
    private val isCacheRequested: Boolean,
    private val isFirstAdRequest: AtomicBoolean,
    private val onAdLoadCompleted: () -> Unit,
    private val refreshAd: () -> Unit,
    private val retryAttempt: Int
) : () -> Unit {
    override fun invoke() {
        // isFirstAdRequest is the caller's own instance, so any change the waterfall makes to it
        // is visible to whoever passed it in.
        CrackleMediationAdView.helper.loadWaterfall(
            context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, 0, 0, AdResult(), false, AdErrors.internalError, retryAttempt
        )
    }
}
