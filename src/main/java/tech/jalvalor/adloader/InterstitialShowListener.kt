/*
 * Relays callbacks from a shown interstitial to a CrackleAdListener. It works like the app open
 * relay, except that clicks go through fallbackAdClicked and displays go through
 * fallbackAdDisplayed, where the app open relay uses appOpenClickedAction and a direct
 * onAdDisplayed call. InterstitialShowAction attaches it only after the ad reports ready, and both
 * load callbacks are left empty.
 */
package tech.jalvalor.adloader

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.s10.RtbSsp

/**
 * Forwards interstitial show callbacks to the CrackleAdListener. Each is posted to the main thread on the process lifecycle scope, so it runs after the
 * SDK callback returns.
 */
class InterstitialShowListener(
    private val listener: CrackleAdListener,
    private val adapter: RtbSsp,
    private val onImpression: () -> Unit
) : CrackleRtbInterstitialAdListener {

    override fun onAdClicked() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            fallbackAdClicked(listener)
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDismissed()
        }
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            fallbackAdDisplayed(listener)
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The failure reaches the listener first, as the adapter's internal error. errMsg is
            // kept only in the log, with an Interstitial label that tells it apart from the app
            // open path.
            listener.onAdFailedToShow(adapter.createInternalError())
            AdManager.logSspException(
                "onAdFailedToDisplayInterstitial=$errMsg",
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Impressions run the caller's callback and call no listener method.
            onImpression()
        }
    }

    override fun onAdLoadFailed(error: AdError) {
        // load failures not handled here
    }

    override fun onAdLoadSucceeded(p: AdDataFullScreen) {
        // load success not handled here
    }
}
