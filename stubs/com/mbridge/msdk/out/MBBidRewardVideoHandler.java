// Stand-in for Mintegral (not served): a rewarded video loaded from a bid token; it answers as MBRewardVideoHandler
// does (failed also for an empty token), and its ids carry the token. Nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {
    private final MBRewardVideoHandler handler;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        handler = new MBRewardVideoHandler(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        handler.setRewardVideoListener(listener);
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
