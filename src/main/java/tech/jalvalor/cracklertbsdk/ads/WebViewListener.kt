/*
 * Adapts the HTML banner's callbacks to the banner's listener and fires the bid's trackers.
 * Displayed, impression and the impression tracker happen once per instance, while clicks are
 * forwarded and tracked every time.
 */
package tech.jalvalor.cracklertbsdk.ads

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.WebViewAdListener
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager

/** The HTML banner's events, handed to the banner's listener with the bid's trackers. */
class WebViewListener(private val banner: CrackleRtbBannerView, private val bid: BidResponse) : WebViewAdListener {
    private val impressed = AtomicBoolean(false)

    override fun onAdDisplayed() {
        // BannerWebView reports display on every page finish, so repeated calls are dropped here.
        if (!impressed.compareAndSet(false, true)) return
        banner.listener?.onAdDisplayed()
        banner.listener?.onAdImpression()
        TrackingManager.track(bid.impressionTracker)
    }

    override fun onAdClicked() {
        banner.listener?.onAdClicked()
        TrackingManager.track(bid.clickTracker)
    }

    override fun onAdViewabilityGenerated() {}
}
