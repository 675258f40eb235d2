/*
 * The reward handed to the user, by default one unit with an empty type.
 */
package tech.jalvalor.cracklertbsdk.data

data class CrackleReward(val amount: Int = 1, val type: String = "")
