package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Error callback for a banner load. It calls loadAdFormats again with the same networkList, the
 * captured adRequestConfigFB and the new error.
 */
class AdViewErrorHandler(
    private val context: Context,
    private val networkList: MutableList<AdNetworkInfo>,
    private val adInfo: AdUnitInfo,
    private val adUnit: String,
    private val listener: CrackleAdViewAdListener?,
    private val rewardAmount: Double,
    private val refresh: Boolean,
    private val loaded: AtomicBoolean,
    private val completionAllLoad: () -> Unit,
    private val completion: () -> Unit,
    private val retryCount: Int,
    private val height: Int,
    private val adRequestConfigFB: AdResult,
    private val adWidth: Int
) : (AdsError) -> Unit {
    /**
     * The same networkList and loaded objects are passed on, so every attempt shares their state.
     * The flag after the result is always true.
     */
    override fun invoke(err: AdsError) {
        CrackleAdView.loadAdFormats(
            context,
            networkList,
            adInfo,
            adUnit,
            listener,
            rewardAmount,
            refresh,
            loaded,
            completionAllLoad,
            completion,
            retryCount,
            height,
            adRequestConfigFB,
            true,
            err,
            adWidth
        )
    }
}
