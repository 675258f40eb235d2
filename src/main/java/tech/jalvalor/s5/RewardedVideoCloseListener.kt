/*
 * A reward callback that ignores every reward, usable wherever a CrackleUserRewardListener is
 * required.
 */
package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedVideoCloseListener : CrackleUserRewardListener {

    override fun onUserRewarded(crackleReward: CrackleReward) {
        // No implementation
    }
}
