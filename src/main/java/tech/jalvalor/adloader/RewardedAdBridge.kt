/*
 * Adapts RtbSsp rewarded-ad callbacks to the core SDK's listeners. Each relayed callback launches
 * a coroutine on the main dispatcher in the process lifecycle scope, so listeners run on the main
 * thread after the callback returns rather than inside it. Display failures become an
 * adapter-built internal error and are logged. Impressions go to the supplied lambda, and rewards
 * are converted between the two reward types.
 */
package tech.jalvalor.adloader

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.s10.RtbSsp

class RewardedAdBridge(
    private val listener: CrackleAdListener,
    private val adapter: RtbSsp,
    private val onImpression:()->Unit,
    private val rewardListener: CrackleUserRewardListener,
): CrackleRtbRewardedAdListener {
    override fun onAdClicked() {
        // Hops to the main thread, so the listener is called after this method returns, not
        // inline.
        ProcessLifecycleOwner.get().lifecycleScope.launch (Dispatchers.Main){
            listener.onAdClicked()
        }
    }

    override fun onAdDismissed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            listener.onAdDismissed()
        }
    }

    override fun onAdDisplayed() {
        ProcessLifecycleOwner.get().lifecycleScope.launch (Dispatchers.Main){
            listener.onAdDisplayed()
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The listener hears of the failure before it is logged; errMsg reaches only the log,
            // not the listener.
            listener.onAdFailedToShow(
                adapter.createInternalError()
            )
            // The second argument holds fixed SSP and version parameters rather than values read
            // at runtime.
            AdManager.logSspException(
                "onAdFailedToDisplayRewardedInterstitial=$errMsg",
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
        }
    }

    override fun onAdImpression() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Impressions go to the constructor's lambda, not to listener, so the code that builds
            // this bridge handles them.
            onImpression()
        }
    }

    override fun onUserRewarded(rwd: CrackleReward) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Copies amount and type from the RTB reward into the core_sdk reward type the
            // listener expects.
            rewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward(amount = rwd.amount, type = rwd.type))
        }
    }

    override fun onAdLoadFailed(error: AdError) {

    }

    override fun onAdLoadSucceeded(p: AdDataFullScreen) {

    }
}
