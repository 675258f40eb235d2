/*
 * Relays show events for a rewarded interstitial to the caller's listener. On dismissal or a
 * failure to show, it clears the shared rewarded flag and the handler's video cache, then forwards
 * the event. A display runs onDisplayed first. Load callbacks do nothing.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBRewardVideoHandler

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedInterstitialAdShowListener(
    private val listener: CrackleAdListener,
    private val ad: Any?,
    private val onDisplayed: () -> Unit,
) : CrackleAdListener {
    override fun onAdClicked() {
        listener.onAdClicked()
    }
    override fun onAdDismissed() {
        Constants.isRewardedAdCalled.set(false)
        (ad as MBRewardVideoHandler).clearVideoCache()
        listener.onAdDismissed()
    }
    override fun onAdDisplayed() {
        onDisplayed.invoke()
        listener.onAdDisplayed()
    }
    override fun onAdFailedToShow(adsError: AdsError) {
        Constants.isRewardedAdCalled.set(false)
        (ad as MBRewardVideoHandler).clearVideoCache()
        listener.onAdFailedToShow(adsError)
        // This differs from the rewarded listener only in the log prefix, which keeps failures
        // from the two formats apart.
        AdManager.logSspException("onShowFailRewardedInterstitial=${adsError.message}", "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    override fun onAdFailedToLoad(adsError: AdsError) = Unit
    override fun onAdLoaded(eCpm: Double) = Unit
}
