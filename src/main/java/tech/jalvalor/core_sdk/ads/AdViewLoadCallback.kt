package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Continues a banner load once the bid result arrives. It passes the result's unit id and price
 * separately, alongside the whole AdResult.
 */
internal class AdViewLoadCallback(
    private val ssp: SSP,
    private val context: Context,
    private val loading: AtomicBoolean,
    private val adRequest: AdUnitInfo,
    private val ssps: List<SSP>,
    private val placementId: String,
    private val adViewListener: CrackleAdViewAdListener,
    private val price: Double,
    private val enabled: Boolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val timeoutMillis: Int,
    private val isBidding: Boolean,
    private val adId: String,
    private val index: Int,
    private val callback: AdSettings?
) : (AdResult) -> Unit {
    override fun invoke(adResult: AdResult) {
        // The trailing argument is the literal true, so this path never reaches loadSspBanner with
        // false.
        CrackleAdView.loadSspBanner(ssp, context, loading, adRequest, ssps, placementId, adViewListener, price, enabled, onSuccess, onFailure, attempt, maxAttempts, timeoutMillis, isBidding, adId, index, callback, adResult.adUnitId, adResult.price, adResult, true)
    }
}
