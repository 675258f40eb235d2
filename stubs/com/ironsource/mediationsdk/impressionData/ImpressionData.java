// Stand-in for IronSource (not served): one impression, named by the placement of the ad shown.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String placement;

    public ImpressionData(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
