/*
 * Shows a cached rewarded interstitial through the SSP passed in, then clears rewardedAd.loadedAd.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ssp.SSP

internal class RewardedInterstitialShowLambda(
    private val activity: Activity,
    private val rewardedAd: CrackleRewardedInterstitialAd,
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        // The request context combines the cached ad's placement and settings with the wrapper's
        // listeners and price, using zero counters and EmptyUnitCallback. Revenue reaches AdStats
        // through CacheEntryPriceLambda.
        ssp.showRewardedInterstitialAd(activity, cacheAd.ad,
            SspRewardedLoader.createRequestContext(cacheAd.placementId, activity, cacheAd.adUnitInfo, System.currentTimeMillis().toString(), rewardedAd.listener, rewardedAd.rewardedListener, rewardedAd.price, true, EmptyUnitCallback, 0, 0, 0, AdResult(), false, cacheAd.placementId, 0, System.currentTimeMillis(), cacheAd.adSettings, false), UserRewardDelegate(rewardedAd.rewardedListener),
            RewardedInterstitialReportAction(rewardedAd, cacheAd), CacheEntryPriceLambda(cacheAd), rewardedAd.adUnitInfo.at)
        rewardedAd.loadedAd = null
    }
}
