// Stand-in for Mintegral (not served): a rewarded video. A load answers its listener (failed for an empty unit id or on
// no-fill, else loaded); a show plays the loaded ad through once: shown, clicked, closed with the reward (one unit,
// the view completed). Mute has no effect (nothing plays); nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean loaded;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId, null);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int muteMode) {
    }

    public void load() {
        load(null);
    }

    void load(String bidToken) {
        ids = new MBridgeIds(placementId, unitId, bidToken);
        String failure = MBridgeStandIn.failureOf(ids);
        loaded = failure == null;
        if (loaded) {
            listener.onVideoLoadSuccess(ids);
        } else {
            listener.onVideoLoadFail(ids, failure);
        }
    }

    public void show() {
        if (!loaded) {
            listener.onShowFail(ids, "No ad is loaded.");
            return;
        }
        loaded = false;
        listener.onAdShow(ids);
        listener.onVideoAdClicked(ids);
        listener.onAdClose(ids, new RewardInfo(true, "reward", 1));
    }

    public void clearVideoCache() {
        loaded = false;
    }
}
