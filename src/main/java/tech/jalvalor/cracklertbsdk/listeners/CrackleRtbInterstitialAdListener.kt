/*
 * Interstitial callbacks. InterstitialAdEventHandler maps a close to onAdDismissed and passes only
 * the error message to onAdFailedToDisplay.
 */
package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.error.AdError

interface CrackleRtbInterstitialAdListener {
    fun onAdLoadSucceeded(adData: AdDataFullScreen)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToDisplay(errMsg: String)
}
