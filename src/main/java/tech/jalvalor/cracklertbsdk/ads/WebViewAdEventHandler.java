/*
 * Turns web view ad callbacks for a CrackleRtbNative into listener calls, tracker hits and shared
 * AdCounters updates. Clicks reach the listener every time, but the owner's clicked flag limits
 * the click tracker and click count to the first click. The impressed flag limits display handling
 * to one pass that fires displayed, then impression, the counter and the impression tracker.
 * Viewability sends its tracker on every call.
 */
package tech.jalvalor.cracklertbsdk.ads;

import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.WebViewAdListener;
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager;
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters;
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbNativeListener;

public final class WebViewAdEventHandler implements WebViewAdListener {
    public final CrackleRtbNative owner;

    public WebViewAdEventHandler(CrackleRtbNative crackleRtbNative) {
        this.owner = crackleRtbNative;
    }

    @Override
    public final void onAdClicked() {
        CrackleRtbNativeListener crackleRtbNativeListener = this.owner.listener;
        if (crackleRtbNativeListener != null) {
            crackleRtbNativeListener.onAdClicked();
        }
        // The click tracker fires only for the first click.
        if (!this.owner.clicked.get()) {
            this.owner.clicked.set(true);
            // A null clickTracker skips only the tracking call; the ad is still marked clicked and
            // the click is counted.
            String str = this.owner.clickTracker;
            if (str != null) {
                TrackingManager trackingManager = TrackingManager.INSTANCE;
                TrackingManager.track(str);
            }
            AdCounters.clicks.set(AdCounters.clicks.get() + 1);
        }
    }

    @Override
    public final void onAdDisplayed() {
        // Once impressed is true, later display callbacks do nothing at all, including the
        // listener calls.
        if (!this.owner.impressed.get()) {
            this.owner.impressed.set(true);
            CrackleRtbNativeListener crackleRtbNativeListener = this.owner.listener;
            if (crackleRtbNativeListener != null) {
                crackleRtbNativeListener.onAdDisplayed();
            }
            // The listener field is read again here, so the impression call goes to whatever
            // listener the owner holds at that moment.
            CrackleRtbNativeListener crackleRtbNativeListener2 = this.owner.listener;
            if (crackleRtbNativeListener2 != null) {
                crackleRtbNativeListener2.onAdImpression();
            }
            AdCounters.impressions.set(AdCounters.impressions.get() + 1);
            // The counter is updated before tracking, and a null impressionTracker skips only the
            // tracking request.
            String str = this.owner.impressionTracker;
            if (str != null) {
                TrackingManager trackingManager = TrackingManager.INSTANCE;
                TrackingManager.track(str);
            }
        }
    }

    @Override
    public final void onAdViewabilityGenerated() {
        // No flag guards this path, so each viewability callback sends the tracker again; a null
        // viewabilityTracker sends nothing.
        String str = this.owner.viewabilityTracker;
        if (str != null) {
            TrackingManager trackingManager = TrackingManager.INSTANCE;
            TrackingManager.track(str);
        }
    }
}
