/*
 * Reward listener that ignores every reward; both rewarded load paths pass a new instance.
 */
package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

 class RewardedInterstitialRewardListener : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) { }
    }
