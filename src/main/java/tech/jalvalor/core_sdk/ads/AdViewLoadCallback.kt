/*
 * Resumes a banner load once a bid result arrives. It captures the request state at construction.
 * When invoked with an AdResult, it hands that state to AdLoader2.loadSspBanner, adding the
 * result's adUnitId and price, the whole AdResult, and a literal true at the end.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Continues a banner load once the bid result arrives. It passes the result's unit id and bidFloor
 * separately, alongside the whole AdResult.
 */
internal class AdViewLoadCallback(
    private val ssp: SSP,
    private val context: Context,
    private val isFirstAdRequest: AtomicBoolean,
    private val adUnitInfo: AdUnitInfo,
    private val adFormats: List<AdFormat>,
    private val adRequestId: String,
    private val listener: CrackleAdViewAdListener?,
    private val bidFloor: Double,
    private val isFirst: Boolean,
    private val onAdLoadCompleted: () -> Unit,
    private val refreshAd: () -> Unit,
    private val index: Int,
    private val maxRetries: Int,
    private val adCount: Int,
    private val isBidding: Boolean,
    private val sspSequence: String,
    private val bidAttemptCount: Int,
    private val adSettings: AdSettings?
) : (AdResult) -> Unit {
    override fun invoke(adResult: AdResult) {
        // The captured bidFloor keeps its own slot, and adResult.price goes in a later slot. The
        // callee therefore receives both the configured floor and the bid's price.
        AdLoader2.loadSspBanner(ssp, context, isFirstAdRequest, adUnitInfo, adFormats, adRequestId, listener, bidFloor, isFirst, onAdLoadCompleted, refreshAd, index, maxRetries, adCount, isBidding, sspSequence, bidAttemptCount, adSettings, adResult.adUnitId, adResult.price, adResult, true)
    }
}
