// Stand-in for Unity LevelPlay (not served): one impression, named by the auction id of the ad shown.
package com.unity3d.mediation.impression;

public final class LevelPlayImpressionData {
    private final String auctionId;

    public LevelPlayImpressionData(String auctionId) {
        this.auctionId = auctionId;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
