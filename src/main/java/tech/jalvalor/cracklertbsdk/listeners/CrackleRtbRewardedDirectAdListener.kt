/*
 * Internal callback contract for a directly loaded rewarded ad, with the same load and display
 * events as the interstitial listener plus a reward callback.
 */
package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.error.AdError

internal interface CrackleRtbRewardedDirectAdListener {

    fun onAdLoadSucceeded()
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToDisplay()
    /**
     * Delivers the CrackleReward granted to the user.
     */
    fun onUserRewarded(rwd: CrackleReward)
}
