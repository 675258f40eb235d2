/*
 * Adapts Mintegral reward-video callbacks to the core's CrackleAdListener and
 * CrackleUserRewardListener. The two extension functions install the same private adapter on plain
 * and bidding handlers. Load success reports a price of 0.0. Load and show errors carry code 0,
 * with a null message replaced by an empty string. On close, the reward is paid first, and only
 * for a completed view, then dismissal is reported.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The plain and bidding handlers are separate SDK types, so each gets its own overload that wraps
 * the listeners in the same adapter.
 */
fun MBRewardVideoHandler.setCustomRewardVideoListener(
    listener: CrackleAdListener,
    rewardListener: CrackleUserRewardListener
) = setRewardVideoListener(CustomRewardVideoListener(listener, rewardListener))

fun MBBidRewardVideoHandler.setCustomRewardVideoListener(
    listener: CrackleAdListener,
    rewardListener: CrackleUserRewardListener
) = setRewardVideoListener(CustomRewardVideoListener(listener, rewardListener))

private class CustomRewardVideoListener(
    private val listener: CrackleAdListener,
    private val rewardListener: CrackleUserRewardListener
) : RewardVideoListener {
    // The SDK callback carries no price, so the core always receives 0.0 here.
    override fun onVideoLoadSuccess(ids: MBridgeIds?) = listener.onAdLoaded(0.0)

    override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) =
        listener.onAdFailedToLoad(AdsError(0, message ?: ""))

    override fun onAdShow(ids: MBridgeIds?) = listener.onAdDisplayed()

    override fun onShowFail(ids: MBridgeIds?, message: String?) =
        listener.onAdFailedToShow(AdsError(0, message ?: ""))

    override fun onVideoAdClicked(ids: MBridgeIds?) = listener.onAdClicked()

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        // A null rewardInfo or a view that was not completed skips the reward, but dismissal still
        // follows.
        if (rewardInfo != null && rewardInfo.isCompleteView) {
            rewardListener.onUserRewarded(CrackleReward(rewardInfo.rewardAmount, rewardInfo.rewardName ?: ""))
        }
        // Dismissal is reported on every close and always comes after any reward.
        listener.onAdDismissed()
    }
}
