/*
 * Single-method callback receiving a CrackleReward; as a fun interface it accepts a lambda.
 */
package tech.jalvalor.core_sdk.listener

import tech.jalvalor.core_sdk.CrackleReward

fun interface CrackleUserRewardListener {
    fun onUserRewarded(crackleReward: CrackleReward)
}
