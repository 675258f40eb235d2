/*
 * Builds an error callback for rewarded ad requests. It captures the request arguments along with
 * the earlier adRequestConfig. On error it calls CrackleRewardedAd.loader.requestAds again with
 * that stored config, true and the new error, so the next request sees both the old result and the
 * latest failure.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedErrorHandler(
    private val context: Context,
    private val adInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener,
    private val rewardPriceBid: Double,
    private val refresh: Boolean,
    private val completionAllLoad: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val adRequestConfig: AdResult,
    private val retryCount: Int
) : (AdsError) -> Unit {
    /**
     * retryCount is passed as captured, so this handler never advances the retry count itself. The
     * rewardListener it forwards is non-null.
     */
    override fun invoke(err: AdsError) {
        CrackleRewardedAd.loader.requestAds(
            context,
            adInfo,
            adUnitId,
            listener,
            rewardListener,
            rewardPriceBid,
            refresh,
            completionAllLoad,
            width,
            height,
            adRequestConfig,
            true,
            err,
            retryCount
        )
    }
}
