/*
 * Requests a full-screen load through FullScreenAdManager for the given mediation ID. It passes
 * three wrappers around the same rewarded ad, plus that ad's price, unit and listener.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class RewardedLoadLambda(
    private val rewardedAd: CrackleRewardedAd,
    private val mediationId: String,
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            rewardedAd.price, mediationId,
            RewardedAdLoadReference(rewardedAd),
            RewardedAdLoadAndReturnReference(rewardedAd),
            RewardedAdResultSetter(rewardedAd), rewardedAd.adUnitInfo, rewardedAd.listener
        )
    }
}
