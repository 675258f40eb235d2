// Stand-in for Google Mobile Ads (not served): a native ad as an ad loader hands it over. Its headline names the unit it was
// loaded for; its icon and its one image are plain solid colours; it has no body, call to action, store, advertiser, rating
// or video. A native ad view that shows it reports its impression (with its paid event) and clicks on its asset views to
// the loader's listener; after destroy it reports nothing.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String headline;
    private final Image icon = new SolidImage(Color.DKGRAY);
    private final Image image = new SolidImage(Color.LTGRAY);
    private final MediaContent mediaContent = new MediaContent(image.getDrawable());
    private final AdListener adListener;
    private final AdRequest request;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener adListener, AdRequest request) {
        this.headline = adUnitId;
        this.adListener = adListener;
        this.request = request;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (!impressed && !destroyed) {
            impressed = true;
            adListener.onAdImpression();
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(request));
            }
        }
    }

    void recordClick() {
        if (!destroyed) {
            adListener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    private static class SolidImage extends Image {
        private final Drawable drawable;

        SolidImage(int color) {
            drawable = new ColorDrawable(color);
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public Uri getUri() {
            return null;
        }

        @Override
        public double getScale() {
            return 1.0;
        }
    }
}
