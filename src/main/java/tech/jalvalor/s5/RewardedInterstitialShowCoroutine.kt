/*
 * Shows a rewarded interstitial passed in as an untyped ad. When it is an MBRewardVideoHandler,
 * one call installs both a show listener and a reward listener, then show() runs and execute
 * returns. A wrong type or a throw is logged, then the shared rewarded flag is cleared and the
 * listener gets onAdFailedToShow.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBRewardVideoHandler

import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedInterstitialShowCoroutine(
    private val ad: Any?,
    private val listener: CrackleAdListener,
    private val adapter: MintegralSsp,
    private val onDisplayed: () -> Unit,
    private val userRewardListener: CrackleUserRewardListener,
) {
    fun execute() {
        try {
            (ad as? MBRewardVideoHandler)?.run {
                // The listeners must be set before show(), so that the first display or reward
                // callback is not missed.
                setCustomRewardVideoListener(
                    RewardedInterstitialAdShowListener(listener, ad, onDisplayed),
                    RewardedInterstitialUserRewardListener(userRewardListener)
                )
                show()
                // Shown: the failure path below is only for a wrong ad type or an exception
                return
            } ?: run {
                AdManager.logSspException("adRewardedInterstitial=$ad", "ssp=s12&core=1.1.6&av=1.1.6.0")
            }
        } catch (e: Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        }
        // This flag is the same one that the rewarded format uses.
        Constants.isRewardedAdCalled.set(false)
        listener.onAdFailedToShow(adapter.getInternalErrorMsg())
    }
}
