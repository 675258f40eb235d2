/*
 * Describes banner dimensions in pixels: preset sizes are singleton objects, and CUSTOM_BANNER
 * carries whatever width and height the caller gives.
 */
package tech.jalvalor.cracklertbsdk.format

sealed class AdSize(open val width: Int, open val height: Int) {

    object BANNER : AdSize(width = 320, height = 50)

    object RECTANGLE_BANNER : AdSize(width = 300, height = 250)

    object LARGE_BANNER : AdSize(width = 320, height = 100)

    object LEADERBOARD_BANNER : AdSize(width = 728, height = 90)

    /**
     * Overrides both properties so each instance keeps its own values; any Int is accepted,
     * including zero or negatives.
     */
    class CUSTOM_BANNER(override val width: Int, override val height: Int) : AdSize(width, height)
}
