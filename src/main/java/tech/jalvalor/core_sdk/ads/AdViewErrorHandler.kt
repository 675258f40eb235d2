package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Error callback for a banner load. It calls CrackleAdView.loader.loadAds again with the same adFormats, the
 * captured bidResult and the new adsError.
 */
class AdViewErrorHandler(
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
    private val index: Int,
    private val maxRetries: Int,
    private val bidResult: AdResult,
    private val bidAttemptCount: Int
) : (AdsError) -> Unit {
    /**
     * The same adFormats and isFirstAdRequest objects are passed on, so every attempt shares their state.
     * The flag after the result is always true.
     */
    override fun invoke(err: AdsError) {
        CrackleAdView.loader.loadAds(
            context,
            adFormats,
            adUnitInfo,
            adRequestId,
            listener,
            bidFloor,
            isFirst,
            isFirstAdRequest,
            onAdLoadCompleted,
            refreshAd,
            index,
            maxRetries,
            bidResult,
            true,
            err,
            bidAttemptCount
        )
    }
}
