/*
 * Adapts the MREC video's callbacks to the banner's listener, using the bid response given at
 * construction for load data and trackers. A successful load reports the bid's price, creative
 * size and expiry, together with the banner's response data, which is "" when null.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener

/** The MREC video's events, handed to the banner's listener with the bid's trackers. */
class MrecListener(private val banner: CrackleRtbBannerView, private val bid: BidResponse) : CrackleRtbMrecListener {
    override fun onAdLoaded() {
        banner.listener?.onAdLoadSucceeded(
            AdData(bid.price, bid.creativeWidth, bid.creativeHeight, expiryTime = bid.expiryTime),
            banner.response.data ?: ""
        )
    }

    override fun onAdLoadFailed(error: AdError) {
        banner.listener?.onAdLoadFailed(error)
    }

    override fun onAdImpression() {
        banner.listener?.onAdDisplayed()
        banner.listener?.onAdImpression()
        // Runs on every impression callback with no once-only flag, and TrackingManager.track
        // skips an empty tracker.
        TrackingManager.track(bid.impressionTracker)
    }

    override fun onAdClicked() {
        banner.listener?.onAdClicked()
        TrackingManager.track(bid.clickTracker)
    }

    override fun onAdViewabilityGenerated() {}
}
