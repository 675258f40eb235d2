/*
 * Relays rewarded-interstitial show events to the caller's CrackleAdListener. Dismissal and
 * failure reset Constants.isRewardedAdCalled and clear the handler's video cache before
 * forwarding. Display runs onDisplayed first. The load callbacks are empty because this listener
 * is attached only when showing.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class ShowRewardedInterstitialAdListener(
    private val listener: CrackleAdListener,
    private val ad: Any,
    private val onDisplayed: () -> Unit,
) : CrackleAdListener {
    override fun onAdDismissed() {
        Constants.isRewardedAdCalled.set(false)
        (ad as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdDismissed()
    }

    override fun onAdDisplayed() {
        onDisplayed()
        listener.onAdDisplayed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        Constants.isRewardedAdCalled.set(false)
        (ad as MBBidRewardVideoHandler).clearVideoCache()
        listener.onAdFailedToShow(adsError)
        // The log line is written after the caller is notified and uses its own tag to tell it
        // apart from the rewarded path.
        AdManager.logSspException("onShowFailRewardedInterstitial=${adsError.message}", "ssp=s5&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdFailedToLoad(adsError: AdsError) {}

    override fun onAdLoaded(eCpm: Double) {}
}
