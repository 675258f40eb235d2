// Stand-in for Google Mobile Ads (not served): loads a banner view or a native ad for one unit. A load answers the listener
// the builder was given: failed for an empty unit id or when MobileAds has no fill for it; else, when the builder took banner
// sizes, a banner view at the first of them, otherwise a native ad. Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        LoadAdError error = MobileAds.loadError(builder.adUnitId);
        if (error != null) {
            builder.adListener.onAdFailedToLoad(error);
        } else if (builder.adViewLoadedListener != null && builder.adSizes.length > 0) {
            builder.adViewLoadedListener.onAdManagerAdViewLoaded(
                    new AdManagerAdView(builder.context, builder.adSizes[0], builder.adListener, request));
        } else {
            builder.nativeAdLoadedListener.onNativeAdLoaded(new NativeAd(builder.adUnitId, builder.adListener, request));
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private OnAdManagerAdViewLoadedListener adViewLoadedListener;
        private AdSize[] adSizes = new AdSize[0];
        private AdListener adListener = new AdListener() {};

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            adViewLoadedListener = listener;
            this.adSizes = adSizes;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
