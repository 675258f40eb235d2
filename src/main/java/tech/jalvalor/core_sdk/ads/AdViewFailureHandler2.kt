package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Error callback for a banner attempt. The AdsError itself is dropped, and the next try reuses
 * every captured argument, including bidResult.
 */
internal class AdViewFailureHandler2(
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
    private val adCount: Int,
    private val sspPrice: Double,
    private val bidResult: AdResult,
    private val isBidding: Boolean,
    private val sspSequence: String,
    private val bidAttemptCount: Int,
    private val adSettings: AdSettings?
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // index is forwarded as captured, not incremented, so any limit from maxRetries depends
        // on tryLoadAd advancing it.
        AdLoader2.tryLoadAd(context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, isFirst, isFirstAdRequest, onAdLoadCompleted, refreshAd, index, maxRetries, adCount, sspPrice, bidResult, isBidding, sspSequence, bidAttemptCount, adSettings)
    }
}
