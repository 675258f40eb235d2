// Stand-in for Fyber (not served): shows a loaded full-screen spot once: impression (with its impression data),
// clicked, the reward where a rewarded listener is set, dismissed. A spot that is not loaded, destroyed or already
// shown enters the error state. Nothing is fetched.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private boolean shown;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void show(Activity activity) {
        InneractiveAdSpot spot = adSpot;
        if (shown || !spot.isReady()) {
            eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("The spot has no ad to show."));
            return;
        }
        shown = true;
        eventsListener.onAdImpression(spot, spot.getImpressionData());
        eventsListener.onAdImpression(spot);
        eventsListener.onAdClicked(spot);
        if (rewardedListener != null) {
            rewardedListener.onAdRewarded(spot);
        }
        eventsListener.onAdDismissed(spot);
    }
}
