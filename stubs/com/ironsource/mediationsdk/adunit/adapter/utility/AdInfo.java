// Stand-in for IronSource (not served): a loaded ad's revenue per impression.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final Double revenue;

    public AdInfo(Double revenue) {
        this.revenue = revenue;
    }

    public Double getRevenue() {
        return revenue;
    }
}
