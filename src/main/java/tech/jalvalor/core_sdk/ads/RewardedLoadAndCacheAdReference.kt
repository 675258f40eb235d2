/*
 * Starts a rewarded ad load from the wrapper's context, unit, listeners and price, read when
 * invoked rather than when constructed.
 */
package tech.jalvalor.core_sdk.ads

internal class RewardedLoadAndCacheAdReference(
    private val rewardedAd: CrackleRewardedAd,
) : () -> Unit {
    override fun invoke() {
        RewardedAdLoader.loadRewardedAd(rewardedAd.context, rewardedAd.adUnitInfo, System.currentTimeMillis().toString(), rewardedAd.listener, rewardedAd.rewardedListener, rewardedAd.price)
    }
}
