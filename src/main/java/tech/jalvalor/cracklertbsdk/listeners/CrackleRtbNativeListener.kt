/*
 * Callbacks for native ad clicks, display and impressions.
 */
package tech.jalvalor.cracklertbsdk.listeners

interface CrackleRtbNativeListener {
    fun onAdClicked()
    fun onAdDisplayed()
    fun onAdImpression()
}
