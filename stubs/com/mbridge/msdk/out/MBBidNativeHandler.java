// Stand-in for Mintegral (not served): a native ad request loaded from a bid token; it answers as MBNativeHandler does,
// and its Campaign also carries the token. Nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public class MBBidNativeHandler {
    private final MBNativeHandler handler;

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        return MBNativeHandler.getNativeProperties(placementId, unitId);
    }

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        handler = new MBNativeHandler(properties, context);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        handler.setAdListener(listener);
    }

    public void bidLoad(String bidToken) {
        handler.load(bidToken);
    }

    public void bidRelease() {
        handler.release();
    }

    public void registerView(View view, Campaign campaign) {
        handler.registerView(view, campaign);
    }

    public void registerView(View container, List<View> clickableViews, Campaign campaign) {
        handler.registerView(container, clickableViews, campaign);
    }
}
