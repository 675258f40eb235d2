/*
 * Shows a cached rewarded ad through the given SSP. It builds a request context from the cached ad
 * and the CrackleRewardedAd's listeners and price. That context goes to ssp.showRewardedAd along
 * with reward, show and price-report delegates, and the loaded ad reference is then dropped.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ssp.SSP

class RewardedShowAction(
    val activity: Activity,
    val rewardedAd: CrackleRewardedAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        // cacheAd.adUnitId fills two argument slots. System.currentTimeMillis is read twice, once
        // as a string, so the two readings may differ by a few milliseconds.
        val loadJob = RewardedAdLoader.createRequestContext(
            cacheAd.adUnitId,
            activity,
            cacheAd.adInfo,
            System.currentTimeMillis().toString(),
            rewardedAd.listener,
            rewardedAd.rewardedListener,
            rewardedAd.price,
            true,
            EmptyUnitCallback,
            0,
            0,
            0,
            AdResult(),
            false,
            cacheAd.adUnitId,
            0,
            System.currentTimeMillis(),
            cacheAd.adSettings,
            false
        )
        val rewardedListener = rewardedAd.rewardedListener
        ssp.showRewardedAd(
            activity, cacheAd.ad, loadJob, UserRewardDelegate(rewardedListener),
            AdShowCallback(rewardedAd, cacheAd), PriceReportLambda(cacheAd), rewardedAd.adUnitInfo.at
        )
        // Cleared after showRewardedAd returns, so rewardedAd no longer holds this cached ad as
        // its loaded ad.
        rewardedAd.loadedAd = null
    }
}
