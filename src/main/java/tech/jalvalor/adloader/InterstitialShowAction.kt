/*
 * Shows an ad if it is a ready CrackleRtbInterstitialAd and routes its callbacks through
 * InterstitialShowListener. Any other input ends in a show failure reported to the listener.
 */
package tech.jalvalor.adloader

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.s10.RtbSsp

suspend fun InterstitialShowAction(
    ad: Any,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: RtbSsp,
    onImpression: () -> Unit
) {
    try {
        if (ad is CrackleRtbInterstitialAd && ad.isReady) {
            // The listener is set before show, so callbacks raised during display are forwarded.
            ad.setListener(InterstitialShowListener(listener, adapter, onImpression))
            ad.show(activity)
            return
        }
        // For an ad of the wrong type or one that is not ready, the ad's string form is logged
        // before the code falls through to the failure report.
        AdManager.logSspException("ad=${ad}", "ssp=s10&sv=2.2.11&av=1.1.6.1")
    } catch (e: Throwable) {
        AdManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
    }
    // Reached when the ad was not ready or showing it threw
    listener.onAdFailedToShow(adapter.createInternalError())
}
