/*
 * Relays the events of a shown interstitial Fyber ad to the mediation listener and to the revenue
 * and impression callbacks. Revenue comes from the impression overload that carries data, while
 * the plain overload only triggers onImpressionCallback. A dismissal or a display error tears down
 * the spot supplied at construction before the listener hears of it. Errors are also passed to
 * FyberVersionReporter with an interstitial tag.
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

/**
 * Interstitial fullscreen listener.
 */
internal class InterstitialFullscreenListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpressionCallback: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Missing impression data, pricing or value is reported as 0.0 instead of skipping the
        // revenue call.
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
     * The stored spot is destroyed first, so spot must be an InneractiveAdSpot or the cast throws
     * before the listener is told.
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
        // Every display failure maps to code -1, with the error's message as the text.
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        FyberVersionReporter.reportVersion(
            StringBuilder("ssp=s6&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdManager,
            "onAdEnteredErrorStateInterstitial=${adDisplayError.message}"
        )
    }
}
