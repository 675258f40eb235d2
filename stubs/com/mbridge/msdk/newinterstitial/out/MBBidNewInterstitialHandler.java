// Stand-in for Mintegral (not served): an interstitial loaded from a bid token; it answers as MBNewInterstitialHandler
// does (failed also for an empty token), and its ids carry the token. Nothing is fetched.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler {
    private final MBNewInterstitialHandler handler;

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        handler = new MBNewInterstitialHandler(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        handler.setInterstitialVideoListener(listener);
    }

    public void playVideoMute(int muteMode) {
        handler.playVideoMute(muteMode);
    }

    public void loadFromBid(String bidToken) {
        handler.load(bidToken);
    }

    public void showFromBid() {
        handler.show();
    }

    public void clearVideoCache() {
        handler.clearVideoCache();
    }
}
