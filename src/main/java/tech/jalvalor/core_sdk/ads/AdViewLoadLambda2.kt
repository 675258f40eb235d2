/*
 * Wraps one banner waterfall step as an error callback: when invoked it re-enters
 * SspWaterfallLoader.loadIfReady with the arguments captured at construction. The AtomicBoolean is
 * the same instance the rest of the waterfall reads and writes, so each retry sees whether an ad
 * has already loaded.
 */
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

internal class AdViewLoadLambda2(
    private val context: Context,
    private val ssps: List<AdFormat>,
    private val adUnit: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isBidding: Boolean,
    private val loaded: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val attemptCount: Int,
    private val maxAttempts: Int,
    private val adSize: Int,
    private val sequenceId: Double,
    private val adReport: AdResult,
    private val autoShow: Boolean,
    private val groupId: String,
    private val slotIndex: Int,
    private val latencyTracker: AdSettings?,
) : (AdsError) -> Unit {
    override fun invoke(it: AdsError) {
        // The AdsError is not forwarded, so the next step cannot tell which failure triggered it.
        SspWaterfallLoader.loadIfReady(context, ssps, adUnit, placementId, listener, price, isBidding, loaded, onSuccess, onFailure, attemptCount, maxAttempts, adSize, sequenceId, adReport, autoShow, groupId, slotIndex, latencyTracker)
    }
}
