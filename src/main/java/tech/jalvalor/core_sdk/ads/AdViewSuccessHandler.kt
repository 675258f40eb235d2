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
 * Success callback for a banner bid. It mirrors AdViewErrorHandler but passes the new result along
 * with the adsError captured at creation.
 */
class AdViewSuccessHandler(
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
    private val adsError: AdsError,
    private val bidAttemptCount: Int
) : (AdResult) -> Unit {
    /**
     * adFormats and isFirstAdRequest are shared with the earlier attempts. The flag after the result is
     * always true.
     */
    override fun invoke(result: AdResult) {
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
            result,
            true,
            adsError,
            bidAttemptCount
        )
    }
}
