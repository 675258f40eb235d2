/*
 * Banner callbacks. onAdLoadSucceeded also receives the raw response, which MrecListener passes as
 * "" when it is null.
 */
package tech.jalvalor.cracklertbsdk.listeners

import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.error.AdError

interface CrackleRtbBannerViewListener {
    fun onAdLoadSucceeded(adData: AdData, ad: String)
    fun onAdLoadFailed(error: AdError)
    fun onAdDisplayed()
    fun onAdFailedToDisplay()
    fun onAdClicked()
    fun onAdImpression()
}
