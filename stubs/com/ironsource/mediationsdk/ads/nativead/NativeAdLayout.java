// Stand-in for IronSource (not served): the layout a native ad is shown in: registering the ad reports its impression,
// and a click on the layout or on one of the asset views set on it answers clicked.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLayout extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdLayout(Context context) {
        super(context);
    }

    public void setTitleView(TextView view) {
        assetViews.add(view);
    }

    public void setBodyView(TextView view) {
        assetViews.add(view);
    }

    public void setAdvertiserView(TextView view) {
        assetViews.add(view);
    }

    public void setIconView(ImageView view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setMediaView(LevelPlayMediaView view) {
        if (view != null) assetViews.add(view);
    }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        setOnClickListener(v -> nativeAd.reportClick());
        for (View view : assetViews) view.setOnClickListener(v -> nativeAd.reportClick());
        nativeAd.reportImpression();
    }
}
