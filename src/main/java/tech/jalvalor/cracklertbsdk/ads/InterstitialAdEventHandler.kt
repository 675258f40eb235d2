/*
 * Forwards some VastEventListener callbacks to the interstitial ad's listener and fires the bid's
 * trackers alongside them. Displayed, impression, clicked, closed and error reach the listener,
 * and the remaining callbacks do nothing. The impression tracker is guarded by a flag held on the
 * ad itself.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.vast.VastEventListener

/** Hands the player's and the HTML renderer's events to the interstitial's listener. */
class InterstitialAdEventHandler(private val ad: CrackleRtbInterstitialAd) : VastEventListener {
    override fun onAdLoaded() {}

    override fun onAdDisplayed() {
        ad.adListener?.onAdDisplayed()
    }

    override fun onAdImpression() {
        ad.adListener?.onAdImpression()
        // compareAndSet lets only the first impression callback on this ad fire the impression
        // tracker, while every call still notifies the listener.
        if (ad.firingImpressionTrackers.compareAndSet(false, true)) {
            ad.bidResponse?.impressionTracker?.let { TrackingManager.track(it) }
        }
    }

    override fun onAdClicked() {
        ad.adListener?.onAdClicked()
        ad.bidResponse?.clickTracker?.let { TrackingManager.track(it) }
    }

    override fun onAdClosed(eventLog: List<Pair<Long, String>>) {
        ad.adListener?.onAdDismissed()
    }

    override fun onAdError(errCode: Int, message: String) {
        ad.adListener?.onAdFailedToDisplay(message)
    }

    override fun onAdStarted() {}
    override fun onTrackingEvents(type: List<String>) {}
    override fun onAdCompleted() {}
    override fun onAdViewabilityGenerated() {}
    override fun onAdMidpoint() {}
    override fun onAdThirdQuartile() {}
}
