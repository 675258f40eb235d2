package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Success callback for a banner bid. It mirrors AdViewErrorHandler but passes the new result along
 * with the error captured at creation.
 */
class AdViewSuccessHandler(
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
    private val error: AdsError,
    private val adWidth: Int
) : (AdResult) -> Unit {
    /**
     * networkList and loaded are shared with the earlier attempts. The flag after the result is
     * always true.
     */
    override fun invoke(result: AdResult) {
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
            result,
            true,
            error,
            adWidth
        )
    }
}
