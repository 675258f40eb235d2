// Stand-in for IronSource (not served): a native ad whose load answers its listener at once (loaded at the native
// waterfall floor, failed for an empty placement name or when IronSource.noFill is set). It carries its
// placement name as its title and a plain grey icon; no other asset is fetched.
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class LevelPlayNativeAd {
    private final String placementName;
    private final NativeAdViewBinder nativeAdViewBinder = new NativeAdViewBinder();
    private LevelPlayNativeAdListener listener;
    private AdInfo adInfo;
    private Icon icon;

    private LevelPlayNativeAd(String placementName, LevelPlayNativeAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    /**
     * Callbacks run inside loadAd, on the calling thread, before it returns; the IronSource SDK
     * answers a load asynchronously, once the network responds.
     */
    public void loadAd() {
        IronSourceError error = IronSource.loadError(placementName);
        adInfo = error == null ? IronSource.adInfo(IronSource.AD_UNIT.NATIVE_AD) : null;
        icon = error == null ? new Icon(new ColorDrawable(Color.GRAY)) : null;
        if (listener == null) return;
        if (error != null) listener.onAdLoadFailed(this, error);
        else listener.onAdLoaded(this, adInfo);
    }

    public void destroyAd() {
        listener = null;
        adInfo = null;
    }

    public String getTitle() {
        return adInfo == null ? null : placementName;
    }

    /**
     * Body, advertiser and call to action are always null here, whereas the IronSource SDK returns
     * the loaded ad's own text.
     */
    public String getBody() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Icon getIcon() {
        return icon;
    }

    public NativeAdViewBinder getNativeAdViewBinder() {
        return nativeAdViewBinder;
    }

    void reportImpression() {
        if (listener != null && adInfo != null) listener.onAdImpression(this, adInfo);
    }

    void reportClick() {
        if (listener != null && adInfo != null) listener.onAdClicked(this, adInfo);
    }

    public static class Builder {
        private LevelPlayNativeAdListener listener;
        private String placementName;

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public LevelPlayNativeAd build() {
            return new LevelPlayNativeAd(placementName, listener);
        }
    }

    public static class Icon {
        private final Drawable drawable;

        Icon(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class NativeAdViewBinder {
        private final NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder();

        public void setMediaView(LevelPlayMediaView mediaView) {
            nativeAdViewHolder.mediaView = mediaView;
        }

        public NativeAdViewHolder getNativeAdViewHolder() {
            return nativeAdViewHolder;
        }
    }

    public static class NativeAdViewHolder {
        private LevelPlayMediaView mediaView;

        public LevelPlayMediaView getMediaView() {
            return mediaView;
        }
    }
}
