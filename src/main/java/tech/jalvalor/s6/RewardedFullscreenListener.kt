/*
 * Forwards the events of a shown rewarded Fyber ad to the mediation listener, the revenue and
 * impression callbacks, and the reward listener. Unlike the other fullscreen listeners, it holds
 * no spot of its own and destroys the spot that the SDK passes to each callback. A dismissal
 * closes the ad and may then grant a reward. A display error reports the failure and passes a
 * rewarded tag to FyberVersionReporter.
 */
package tech.jalvalor.s6

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.fyber.FyberVersionReporter

/**
 * Rewarded fullscreen listener. onAdDismissed dispatches the reward only when
 * !skipReward.
 */
internal class RewardedFullscreenListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpressionCallback: () -> Unit,
    private val listener: CrackleAdListener,
    private val skipReward: Boolean,
    private val rewardListener: CrackleUserRewardListener
) : InneractiveFullscreenAdEventsListenerWithImpressionData {

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Null impression data, pricing or value is reported as revenue 0.0.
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
     * The spot is destroyed and onAdDismissed is called before the reward. Nothing here checks how
     * long the ad played, so an early close is rewarded too.
     */
    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) {
        inneractiveAdSpot.destroy()
        listener.onAdDismissed()
        if (!skipReward) rewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdEnteredErrorState(
        inneractiveAdSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
        // This path grants no reward, and the error code is always -1.
        inneractiveAdSpot.destroy()
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        FyberVersionReporter.reportVersion(
            StringBuilder("ssp=s6&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdManager,
            "onAdEnteredErrorStateRewarded=${adDisplayError.message}"
        )
    }
}
