/*
 * Builds a success callback for one SSP in the rewarded flow. When a result arrives it calls
 * SspRewardedLoader.loadSspAd with that SSP, the captured request arguments, the result's bid and
 * source, the whole result and true.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class RewardedSspLoadHandler(
    private val ssp: SSP,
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
    private val isTest: Boolean,
    private val placementId: String,
    private val index: Int,
    private val adsLoadParams: AdSettings
) : (AdResult) -> Unit {
    /**
     * bid and source are read out of result and passed next to result itself, so the loader gets
     * both the separate fields and the full object from a single result.
     */
    override fun invoke(result: AdResult) {
        SspRewardedLoader.loadSspAd(
            ssp,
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
            isTest,
            placementId,
            index,
            adsLoadParams,
            result.bid,
            result.source,
            result,
            true
        )
    }
}
