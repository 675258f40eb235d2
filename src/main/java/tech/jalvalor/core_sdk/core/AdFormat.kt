/*
 * Closed set of ad formats, each carrying a display name that key and formatName also return.
 * Sized variants are data classes whose equality uses only their own properties. For example,
 * AB(320) == AB(320) but AB(320) != AB(300). Fixed formats are singleton objects, compared by
 * identity. The aliases at the end give longer names for the same types.
 */
package tech.jalvalor.core_sdk.core

sealed class AdFormat(val name: String) {
    val key: String get() = name
    val formatName: String get() = name

    /**
     * position defaults to an empty string, so B() equals B(""). The inherited name plays no part
     * in equality.
     */
    data class B(val position: String = "") : AdFormat("Banner") {
        val p: String get() = position
    }
    data class U(val position: String = "") : AdFormat("Unified") {
        val p: String get() = position
    }
    data class LB(val position: String = "") : AdFormat("Large Banner") {
        val p: String get() = position
    }
    data class LU(val position: String = "") : AdFormat("Large Unified") {
        val p: String get() = position
    }
    /**
     * w and p, like h in the custom variants, are short aliases of the constructor properties.
     */
    data class AB(val width: Int, val position: String = "") : AdFormat("Adaptive Banner") {
        val w: Int get() = width
        val p: String get() = position
    }
    data class AU(val width: Int, val position: String = "") : AdFormat("Adaptive Unified") {
        val w: Int get() = width
        val p: String get() = position
    }
    data class CB(val width: Int, val height: Int) : AdFormat("Custom Banner") {
        val w: Int get() = width
        val h: Int get() = height
    }
    data class CU(val width: Int, val height: Int) : AdFormat("Custom Unified") {
        val w: Int get() = width
        val h: Int get() = height
    }
    object RB : AdFormat("Rectangle Banner")
    object RU : AdFormat("Rectangle Unified")
    object LeB : AdFormat("Leaderboard Banner")
    object LeU : AdFormat("Leaderboard Unified")
    object N : AdFormat("Native")
    object I : AdFormat("Interstitial")
    object R : AdFormat("Rewarded")
    object RI : AdFormat("Rewarded Interstitial")
    object AO : AdFormat("App Open")

    typealias Banner = B
    typealias UnifiedBanner = U
    typealias LargeBanner = LB
    typealias LargeUnifiedBanner = LU
    typealias AdaptiveFormat = AB
    typealias CustomBanner = CB
    typealias CustomUnifiedBanner = CU
    typealias RectangleBanner = RB
    typealias RectangleUnifiedBanner = RU
    typealias LeaderboardFormat = LeB
    typealias LeaderboardUnified = LeU
    typealias Native = N
    typealias NATIVE = N
    typealias Interstitial = I
    typealias AppOpen = AO
}
