// Stand-in for Unity LevelPlay (not served): a loaded ad's auction id and its revenue per impression (the bid floor it
// was asked for, over 1000).
package com.unity3d.mediation;

public final class LevelPlayAdInfo {
    private final String auctionId;
    private final double revenue;

    public LevelPlayAdInfo(String auctionId, double revenue) {
        this.auctionId = auctionId;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public double getRevenue() {
        return revenue;
    }
}
