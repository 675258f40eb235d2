/*
 * Ad dimensions as fixed presets or a CUSTOM width and height; banner bid requests send each one
 * as a BidSize.
 */
package tech.jalvalor.cracklertbsdk

sealed class AdSize(open val width: Int, open val height: Int) {

    object BANNER : AdSize(width = 320, height = 50)

    object LARGE : AdSize(width = 320, height = 100)

    object RECTANGLE : AdSize(width = 300, height = 250)

    object LEADERBOARD : AdSize(width = 728, height = 90)

    class CUSTOM(override val width: Int, override val height: Int) : AdSize(width, height)
}
