/*
 * Reports a dismissal to the ad listener, then a reward to the reward listener, both on the
 * calling thread.
 */
package tech.jalvalor.adloader

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal fun fallbackAdDismissed(
    listener: CrackleAdListener,
    rewardListener: CrackleUserRewardListener,
) {
    listener.onAdDismissed()
    // Rewards on every dismissal, using CrackleReward's default values.
    rewardListener.onUserRewarded(
        CrackleReward()
    )
}
