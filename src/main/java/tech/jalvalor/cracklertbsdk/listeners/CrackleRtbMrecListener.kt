/*
 * MREC video events, which MrecListener adapts to the banner's listener.
 */
package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.error.AdError

interface CrackleRtbMrecListener {
    fun onAdLoaded()
    fun onAdLoadFailed(error: AdError)
    fun onAdImpression()
    fun onAdClicked()
    fun onAdViewabilityGenerated()
}
