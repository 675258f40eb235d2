package tech.jalvalor.core_sdk.core

sealed class AdFormat(val name: String) {
    val key: String get() = name
    val formatName: String get() = name

    data class B(val p: String = "") : AdFormat("Banner")
    data class U(val p: String = "") : AdFormat("Unified")
    data class LB(val p: String = "") : AdFormat("Large Banner")
    data class LU(val p: String = "") : AdFormat("Large Unified")
    data class AB(val w: Int, val p: String = "") : AdFormat("Adaptive Banner")
    data class AU(val w: Int, val p: String = "") : AdFormat("Adaptive Unified")
    data class CB(val w: Int, val h: Int) : AdFormat("Custom Banner")
    data class CU(val w: Int, val h: Int) : AdFormat("Custom Unified")
    object RB : AdFormat("Rectangle Banner")
    object RU : AdFormat("Rectangle Unified")
    object LeB : AdFormat("Leaderboard Banner")
    object LeU : AdFormat("Leaderboard Unified")
    object N : AdFormat("Native")
    object I : AdFormat("Interstitial")
    object R : AdFormat("Rewarded")
    object RI : AdFormat("Rewarded Interstitial")
    object AO : AdFormat("App Open")
}

object u1 {
    val R = AdFormat.R
    val N = AdFormat.N
}
