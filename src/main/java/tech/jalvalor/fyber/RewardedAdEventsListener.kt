/*
 * Adapts the Fyber Inneractive fullscreen callbacks for a rewarded ad into the core SDK's listener
 * calls. Impression pricing goes to onRevenue, while the plain impression callback triggers
 * onImpression. On dismissal or a display error, the ad spot is destroyed before the listeners are
 * told.
 */
package tech.jalvalor.fyber

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedAdEventsListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
    private val adListener: CrackleAdListener,
    private val skipReward: Boolean,
    private val rewardListener: CrackleUserRewardListener
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        adListener.onAdClicked()
    }

    /**
     * No completion check is made, so any dismissal grants a default CrackleReward unless
     * skipReward is true.
     */
    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
        inneractiveAdSpot.destroy()
        adListener.onAdDismissed()
        if (!skipReward) rewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
        inneractiveAdSpot.destroy()
        // The display error's message goes to the listener, then is sent with fixed version
        // parameters to FyberVersionReporter.
        adListener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        FyberVersionReporter.reportVersion(
            StringBuilder("ssp=s6&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdManager,
            "onAdEnteredErrorStateRewarded=${adDisplayError.message}"
        )
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Missing impression data or pricing falls back to zero; for example, null pricing gives
        // onRevenue(0.0).
        onRevenue(impressionData?.pricing?.value ?: 0.0)
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
        onImpression()
    }

    /**
     * Browser and external-app transitions need no handling here.
     */
    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {

    }

    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {

    }
}
