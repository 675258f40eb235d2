// Stand-in for InMobi's banner view (not served): a load fails for an empty app id and otherwise succeeds;
// a click answers as an interaction; it shows as a plain solid box.
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;

public class IMBanner extends View {
    public static final int INMOBI_AD_UNIT_320X50 = 1;
    public static final int INMOBI_AD_UNIT_468X60 = 2;
    public static final int INMOBI_AD_UNIT_728X90 = 3;

    private String appId;
    private int adSize;
    private IMBannerListener listener;

    public IMBanner(Context context, String appId) {
        super(context);
        this.appId = appId;
        setBackgroundColor(Color.GRAY);
        setOnClickListener(v -> { if (listener != null) listener.onBannerInteraction(this, new HashMap<>()); });
    }

    public void setAppId(String id) { appId = id; }

    public void setAdSize(int size) { adSize = size; }

    public int getAdSize() { return adSize; }

    public void setIMBannerListener(IMBannerListener l) { listener = l; }

    public void loadBanner() {
        if (appId == null || appId.isEmpty()) listener.onBannerRequestFailed(this, IMErrorCode.INVALID_REQUEST);
        else listener.onBannerRequestSucceeded(this);
    }
}
