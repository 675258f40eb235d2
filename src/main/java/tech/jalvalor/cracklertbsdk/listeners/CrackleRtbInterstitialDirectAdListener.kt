/*
 * Internal callback contract for a directly loaded interstitial ad, reporting the load result and
 * then display, impression, click and dismissal events.
 */
package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.error.AdError

internal interface CrackleRtbInterstitialDirectAdListener {
    fun onAdLoadSucceeded()
    /**
     * Only load failure carries an AdError; display failure has no argument.
     */
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToDisplay()
}
