// Stand-in for Supersonic's mediation agent (not served): init fails for an empty app key and otherwise makes a
// video available; a show answers opened, started, ended, rewarded (one point) and closed.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
    private RewardedVideoListener listener;
    private boolean available;

    Supersonic() { }

    public void setRewardedVideoListener(RewardedVideoListener l) { listener = l; }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        if (appKey == null || appKey.isEmpty()) {
            listener.onRewardedVideoInitFail(new SupersonicError(508, "init failed: empty app key"));
            return;
        }
        listener.onRewardedVideoInitSuccess();
        available = true;
        listener.onVideoAvailabilityChanged(true);
    }

    public boolean isRewardedVideoAvailable() { return available; }

    public void showRewardedVideo() {
        if (!available) return;
        listener.onRewardedVideoAdOpened();
        listener.onVideoStart();
        listener.onVideoEnd();
        listener.onRewardedVideoAdRewarded(new Placement("Points", 1));
        listener.onRewardedVideoAdClosed();
    }

    public void onPause(Activity activity) { }

    public void onResume(Activity activity) { }

    public void release(Activity activity) { available = false; }
}
