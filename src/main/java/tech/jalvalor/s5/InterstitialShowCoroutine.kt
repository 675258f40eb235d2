/*
 * Shows an interstitial passed in as an untyped ad object. When the object is an
 * MBNewInterstitialHandler, it attaches an InterstitialAdShowListener that wraps onDisplayed and
 * the caller's listener, calls show() and returns. A wrong type or any thrown error is logged
 * instead.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler

import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialShowCoroutine(
    private val ad: Any?,
    private val listener: CrackleAdListener,
    private val adapter: MintegralSsp,
    private val onDisplayed: () -> Unit,
) {
    fun execute() {
        try {
            (ad as? MBNewInterstitialHandler)?.run {
                setInterstitialVideoListener(InterstitialAdShowListener(onDisplayed, listener, this))
                show()
                // Shown: the failure path below is only for a wrong ad type or an exception
                return
            } ?: run {
                AdManager.logSspException("adInterstitial=$ad", "ssp=s12&core=1.1.6&av=1.1.6.0")
            }
        } catch (e: Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        }
        // Reached only on failure. The interstitial flag is cleared before the listener is told,
        // so the listener already sees it as false.
        Constants.isInterstitialAdCalled.set(false)
        listener.onAdFailedToShow(adapter.getInternalErrorMsg())
    }
}
