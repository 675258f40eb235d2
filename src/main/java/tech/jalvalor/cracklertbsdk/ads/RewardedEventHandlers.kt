/*
 * Turns VastEventListener callbacks into the rewarded ad's listener calls and bid tracker pings.
 * There are two variants that differ only in when the reward is granted: the HTML handler grants
 * it on close and the video handler on completion. Both use reward(), which grants at most once
 * per handler instance.
 */
package tech.jalvalor.cracklertbsdk.ads

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.vast.VastEventListener

/** The rewarded ad's events from the HTML renderer; the reward comes when the ad is closed. */
open class RewardedAdEventHandler(protected val ad: CrackleRtbRewardedAd) : VastEventListener {
    /**
     * Never reset here, so each handler instance grants at most one reward.
     */
    private val rewarded = AtomicBoolean(false)

    protected fun reward() {
        if (rewarded.compareAndSet(false, true)) ad.listener?.onUserRewarded(CrackleReward())
    }

    override fun onAdLoaded() {}

    override fun onAdDisplayed() {
        ad.listener?.onAdDisplayed()
    }

    override fun onAdImpression() {
        ad.listener?.onAdImpression()
        ad.bidResponse?.impressionTracker?.let { TrackingManager.track(it) }
    }

    override fun onAdClicked() {
        ad.listener?.onAdClicked()
        ad.bidResponse?.clickTracker?.let { TrackingManager.track(it) }
    }

    override fun onAdClosed(eventLog: List<Pair<Long, String>>) {
        // The reward is granted before onAdDismissed, so the listener sees onUserRewarded first.
        reward()
        ad.listener?.onAdDismissed()
    }

    override fun onAdError(errCode: Int, message: String) {
        ad.listener?.onAdFailedToDisplay(message)
    }

    override fun onAdStarted() {}
    override fun onTrackingEvents(type: List<String>) {}
    override fun onAdCompleted() {}
    override fun onAdViewabilityGenerated() {}
    override fun onAdMidpoint() {}
    override fun onAdThirdQuartile() {}
}

/** The rewarded ad's events from the video player; the reward comes when the video completes. */
class RewardedVideoEventHandler(ad: CrackleRtbRewardedAd) : RewardedAdEventHandler(ad) {
    override fun onAdCompleted() = reward()

    /**
     * Overridden so that closing the video grants nothing and only onAdCompleted rewards.
     */
    override fun onAdClosed(eventLog: List<Pair<Long, String>>) {
        ad.listener?.onAdDismissed()
    }
}
