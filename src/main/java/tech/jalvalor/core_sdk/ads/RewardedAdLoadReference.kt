/*
 * Starts a new rewarded load with the receiver's context, unit info, listeners and price, passing
 * the current epoch milliseconds as text in the third argument.
 */
package tech.jalvalor.core_sdk.ads

internal class RewardedAdLoadReference(private val receiver: CrackleRewardedAd) : () -> Unit {
    override fun invoke() {
        val ctx = receiver.context
        val unit = receiver.adUnitInfo
        val retryId = System.currentTimeMillis().toString()
        RewardedAdLoader.loadRewardedAd(
            ctx, unit, retryId,
            receiver.listener, receiver.rewardedListener, receiver.price
        )
    }
}
