/*
 * Callbacks for a full-screen ad's life: load with its eCPM, display, click, dismissal and both
 * failure kinds.
 */
package tech.jalvalor.core_sdk.listener

import tech.jalvalor.core_sdk.AdsError

interface CrackleAdListener {
    fun onAdLoaded(eCpm: Double)
    fun onAdFailedToLoad(adsError: AdsError)
    fun onAdDisplayed()
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToShow(adsError: AdsError)
}
