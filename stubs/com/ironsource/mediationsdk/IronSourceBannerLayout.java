// Stand-in for IronSource (not served): a banner that IronSource.loadBanner loads at once (see IronSource); once shown
// in a window it reports its impression by placement name, and a click on it answers clicked.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private LevelPlayBannerListener listener;
    private String placementName;
    private AdInfo adInfo;
    private boolean shown;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(v -> {
            if (listener != null && adInfo != null) listener.onAdClicked(adInfo);
        });
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    void load(String placementName) {
        this.placementName = placementName;
        IronSourceError error = IronSource.loadError(placementName);
        AdInfo info = error == null ? IronSource.adInfo(IronSource.AD_UNIT.BANNER) : null;
        adInfo = info;
        if (listener == null) return;
        if (error != null) listener.onAdLoadFailed(error);
        else listener.onAdLoaded(info);
    }

    void destroy() {
        listener = null;
        adInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null && !shown) {
            shown = true;
            IronSource.reportImpression(placementName);
        }
    }
}
