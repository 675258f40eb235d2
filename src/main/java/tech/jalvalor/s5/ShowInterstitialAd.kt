/*
 * Shows a bid-loaded Mintegral interstitial only when adData is an MBBidNewInterstitialHandler,
 * giving InterstitialListener that same handler. Any other adData, or any exception during show,
 * clears Constants.isInterstitialAdCalled and reports ssp.internalErrorMsg via onAdFailedToShow.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun showInterstitialAdCoroutine(
    adData: Any?,
    listener: CrackleAdListener,
    ssp: MintegralBiddingSsp,
    onShown: () -> Unit
) {
    try {
        if (adData !is MBBidNewInterstitialHandler) {
            AdManager.logSspException(
                "adInterstitial=$adData",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            // The listener is set before showFromBid, so show callbacks reach it.
            adData.setInterstitialVideoListener(InterstitialListener(onShown, listener, adData))
            adData.showFromBid()
            // Returning here skips the failure tail, because display, close and failure are
            // reported by InterstitialListener.
            return
        }
    } catch (e: Throwable) {
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    Constants.isInterstitialAdCalled.set(false)
    listener.onAdFailedToShow(ssp.internalErrorMsg)
}
