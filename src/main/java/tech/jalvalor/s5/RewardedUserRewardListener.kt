/*
 * Passes each reward event unchanged to the wrapped user reward listener for rewarded ads.
 */
package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedUserRewardListener(private val listener: CrackleUserRewardListener) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) = listener.onUserRewarded(crackleReward)
}
