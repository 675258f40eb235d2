/*
 * Reward holder defaulting to an amount of one and an empty type.
 */
package tech.jalvalor.core_sdk

data class CrackleReward(val amount: Int = 1, val type: String = "")
