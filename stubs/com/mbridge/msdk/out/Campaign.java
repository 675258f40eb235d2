// Stand-in for Mintegral (not served): one native ad. It carries the ids it was loaded for (its title is the unit id,
// its text the placement id); its icon and image are plain placeholders and it has no URLs, so nothing is fetched.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private final MBridgeIds ids;

    Campaign(MBridgeIds ids) {
        this.ids = ids;
    }

    public String getAppName() {
        return ids.getUnitId();
    }

    public String getAppDesc() {
        return ids.getPlacementId();
    }

    public String getAdCall() {
        return "Install";
    }

    public double getRating() {
        return 0;
    }

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public Drawable getIconDrawable() {
        return MBridgeStandIn.placeholder(128, 128);
    }

    public Drawable getBigDrawable() {
        return MBridgeStandIn.placeholder(1200, 628);
    }

    public int getVideoLength() {
        return 0;
    }

    @Override
    public String toString() {
        return "Campaign{" + ids + "}";
    }
}
