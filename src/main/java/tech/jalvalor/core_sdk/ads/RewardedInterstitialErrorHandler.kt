/*
 * Builds an error callback that moves a rewarded load to the next SSP step. On error it calls
 * SspRewardedLoader.tryLoadInOrder with every captured value, and bidFB and adRequestConfigFB
 * stand in the bid and result positions.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedInterstitialErrorHandler(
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
    private val retryCount: Int,
    private val bidFB: Double,
    private val adRequestConfigFB: AdResult,
    private val isTest: Boolean,
    private val placementId: String,
    private val index: Int,
    private val adsLoadParams: AdSettings
) : (AdsError) -> Unit {
    /**
     * err itself is dropped: the next step depends only on the captured values. Two failures with
     * different errors therefore lead to identical calls.
     */
    override fun invoke(err: AdsError) {
        SspRewardedLoader.tryLoadInOrder(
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
            retryCount,
            bidFB,
            adRequestConfigFB,
            isTest,
            placementId,
            index,
            adsLoadParams
        )
    }
}
