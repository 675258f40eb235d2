/*
 * Forwards events from a shown app-open Fyber fullscreen ad to the mediation listener and to the
 * revenue and impression callbacks passed in. The overload that carries impression data reports
 * revenue, and the plain overload only signals the impression. A dismissal or a display error
 * destroys the stored spot before the listener is told, and errors also go to FyberVersionReporter
 * with an app-open tag.
 */
package tech.jalvalor.s6

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.fyber.FyberVersionReporter

internal class AppOpenFullscreenListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpressionCallback: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // A null impression, pricing or value becomes 0.0, so onRevenue is still called once for
        // this callback.
        onRevenue(impressionData?.pricing?.value ?: 0.0)
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
        onImpressionCallback()
    }

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {
    }

    /**
     * Destroys the spot given at construction, not the callback's argument; the cast throws if
     * spot is not an InneractiveAdSpot.
     */
    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
        (spot as InneractiveAdSpot).destroy()
        listener.onAdDismissed()
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
        (spot as InneractiveAdSpot).destroy()
        // Display errors always use code -1, and a null message becomes the text "null".
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        FyberVersionReporter.reportVersion(
            StringBuilder("ssp=s6&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdManager,
            "onAdEnteredErrorStateAppOpen=${adDisplayError.message}"
        )
    }
}
