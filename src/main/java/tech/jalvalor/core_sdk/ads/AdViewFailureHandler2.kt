package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Error callback for a banner attempt. The AdsError itself is dropped, and the next try reuses
 * every captured argument, including response.
 */
internal class AdViewFailureHandler2(
    private val context: Context,
    private val ssps: List<SSP>,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val adViewListener: CrackleAdViewAdListener,
    private val price: Double,
    private val enabled: Boolean,
    private val isLoading: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val timeoutMillis: Int,
    private val bidFloor: Double,
    private val response: AdResult,
    private val isBidding: Boolean,
    private val adId: String,
    private val index: Int,
    private val callback: AdSettings?
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // attempt is forwarded as captured, not incremented, so any limit from maxAttempts depends
        // on tryLoadAd advancing it.
        CrackleAdView.tryLoadAd(context, ssps, adRequest, placementId, adViewListener, price, enabled, isLoading, onSuccess, onFailure, attempt, maxAttempts, timeoutMillis, bidFloor, response, isBidding, adId, index, callback)
    }
}
