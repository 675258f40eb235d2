/*
 * Passes each onUserRewarded call with its CrackleReward unchanged to the caller's reward
 * listener, keeping no state or filtering.
 */
package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class ShowRewardedInterstitialRewardListener(
    private val rewardListener: CrackleUserRewardListener,
) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        rewardListener.onUserRewarded(crackleReward)
    }
}
