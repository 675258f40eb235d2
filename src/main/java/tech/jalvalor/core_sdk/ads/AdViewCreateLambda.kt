/*
 * Holds two deferred actions that each start loadAds on CrackleAdView's loader with the request
 * they captured. Both pass the two ints as 0, a new empty AdResult, false and the internal error.
 * The create form passes false and a new AtomicBoolean for the first-request arguments. The load
 * form passes its caller's isFirst and shared flag.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdViewCreateLambda(
    private val context: Context,
    private val adFormats: List<AdFormat>,
    private val adUnitInfo: AdUnitInfo,
    private val adRequestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val onAdLoadCompleted: () -> Unit,
    private val refreshAd: () -> Unit,
    private val bidAttemptCount: Int
) : () -> Unit {
    override fun invoke() {
        // A new AtomicBoolean on each call keeps this run's first-request flag apart from every
        // other request.
        CrackleAdView.loader.loadAds(
            context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, false, AtomicBoolean(false),
            onAdLoadCompleted, refreshAd, 0, 0, AdResult(), false, AdErrors.internalError, bidAttemptCount
        )
    }
}

internal class AdLoadCallback(
    private val context: Context,
    private val adFormats: List<AdFormat>,
    private val adUnitInfo: AdUnitInfo,
    private val adRequestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val isFirst: Boolean,
    private val isFirstAdRequest: AtomicBoolean,
    private val onAdLoadCompleted: () -> Unit,
    private val refreshAd: () -> Unit,
    private val bidAttemptCount: Int
) : () -> Unit {
    override fun invoke() {
        // The shared isFirstAdRequest instance lets a change made during loading reach the code
        // that passed it in.
        CrackleAdView.loader.loadAds(
            context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, isFirst, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, 0, 0, AdResult(), false, AdErrors.internalError, bidAttemptCount
        )
    }
}
