/*
 * Forwards each reward event to the wrapped listener; when that listener is null, the event is
 * dropped.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class UserRewardDelegate(
    private val listener: CrackleUserRewardListener?
) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener?.onUserRewarded(crackleReward)
    }
}
