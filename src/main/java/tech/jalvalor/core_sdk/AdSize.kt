/*
 * Sealed set of ad dimensions: fixed objects, width-based ADAPTIVE and CUSTOM sizes, and
 * collapsible variants that BANNER, ADAPTIVE and LARGE return when invoked with a position string.
 */
package tech.jalvalor.core_sdk

sealed class AdSize {
    object BANNER : AdSize() {
        /**
         * BANNER("top") yields CollapsibleBanner("top"), which stays distinct from the plain
         * BANNER object.
         */
        operator fun invoke(position: String): AdSize = CollapsibleBanner(position)

        data class CollapsibleBanner(val position: String) : AdSize()
    }

    object RECTANGLE : AdSize()

    object LEADERBOARD : AdSize()

    data class ADAPTIVE(val width: Int) : AdSize() {
        operator fun invoke(position: String): AdSize = CollapsibleAdaptive(width, position)

        data class CollapsibleAdaptive(val width: Int, val position: String) : AdSize()
    }
    data class CUSTOM(val width: Int, val height: Int) : AdSize()

    object LARGE : AdSize() {
        operator fun invoke(position: String): AdSize = CollapsibleLargeBanner(position)

        data class CollapsibleLargeBanner(val position: String) : AdSize()
    }
}
