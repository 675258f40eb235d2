/*
 * Same as RewardedAdLoadReference but for rewarded interstitials: invoking it starts a fresh load
 * through RewardedInterstitialAdLoader, with the current epoch milliseconds as text for the third
 * argument.
 */
package tech.jalvalor.core_sdk.ads

internal class RewardedInterstitialAdLoadReference(
    private val receiver: CrackleRewardedInterstitialAd
) : () -> Unit {
    override fun invoke() {
        val ctx = receiver.context
        val unit = receiver.adUnitInfo
        val retryId = System.currentTimeMillis().toString()
        RewardedInterstitialAdLoader.loadRewardedAd(
            ctx, unit, retryId,
            receiver.listener, receiver.rewardedListener, receiver.price
        )
    }
}
