// Stand-in for Mintegral (not served): an interstitial. A load answers its listener (failed for an empty unit id or on
// no-fill, else the campaign and its resources loaded); a show plays the loaded ad through once: shown, clicked,
// closed. Mute has no effect (nothing plays); nothing is fetched.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeStandIn;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final String placementId;
    private final String unitId;
    private MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean loaded;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId, null);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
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
        if (!loaded) {
            listener.onResourceLoadFail(ids, failure);
            return;
        }
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    public void show() {
        if (!loaded) {
            listener.onShowFail(ids, "No ad is loaded.");
            return;
        }
        loaded = false;
        listener.onAdShow(ids);
        listener.onAdClicked(ids);
        listener.onAdClose(ids, new RewardInfo(true, "", 0));
    }

    public void clearVideoCache() {
        loaded = false;
    }
}
