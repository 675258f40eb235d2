/*
 * Receives the AdResult of a bid and feeds it into SspWaterfallLoader.loadSspBannerAd for the
 * captured SSP. The banner waterfall state travels with it: the shared loaded flag, the callbacks,
 * the attempt counters and the slot settings.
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

internal class BidMatcher(
    private val ssp: SSP,
    private val context: Context,
    private val loaded: AtomicBoolean,
    private val adUnit: AdUnitInfo,
    private val ssps: List<AdFormat>,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val attemptCount: Int,
    private val maxAttempts: Int,
    private val adSize: Int,
    private val autoShow: Boolean,
    private val groupId: String,
    private val slotIndex: Int,
    private val latencyTracker: AdSettings?,
) : (AdResult) -> Unit {
    override fun invoke(it: AdResult) {
        // The result is passed both unpacked, as its ad and its price, and as the whole AdResult.
        // The captured price is passed separately, so the loader receives both the captured price
        // and the bid's price. The final argument is fixed to true.
        SspWaterfallLoader.loadSspBannerAd(ssp, context, loaded, adUnit, ssps, placementId, listener, price, isBidding, onSuccess, onFailure, attemptCount, maxAttempts, adSize, autoShow, groupId, slotIndex, latencyTracker, it.ad, it.price, it, true)
    }
}
