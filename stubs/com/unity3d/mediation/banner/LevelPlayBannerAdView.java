// Stand-in for Unity LevelPlay (not served): a banner view whose load answers its listener at once (loaded at the
// config's bid floor, failed for an empty ad unit id or when LevelPlay.noFill is set); once shown in a window
// it reports its impression, and a click on it answers clicked. Nothing is fetched and it never refreshes.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

import java.util.UUID;

/**
 * Loads synchronously through LevelPlay.loadError, pricing a fill at the bid floor over 1000; the
 * size and placement name go unused.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;
    private boolean shown;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
        setOnClickListener(v -> {
            if (listener != null && adInfo != null) listener.onAdClicked(adInfo);
        });
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Empty: this stub never refreshes, so there is nothing to pause.
     */
    public void pauseAutoRefresh() {
    }

    public void loadAd() {
        LevelPlayAdError error = LevelPlay.loadError(adUnitId);
        LevelPlayAdInfo info = error == null ? new LevelPlayAdInfo(UUID.randomUUID().toString(), config.bidFloor / 1000) : null;
        adInfo = info;
        if (listener == null) return;
        if (error != null) listener.onAdLoadFailed(error);
        else listener.onAdLoaded(info);
    }

    public void destroy() {
        listener = null;
        adInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports once per view, on the first attach after a fill; a view attached before loadAd
        // reports nothing until attached again.
        if (adInfo != null && !shown) {
            shown = true;
            LevelPlay.reportImpression(adInfo);
        }
    }

    public static final class Config {
        final LevelPlayAdSize adSize;
        final String placementName;
        final double bidFloor;

        private Config(LevelPlayAdSize adSize, String placementName, double bidFloor) {
            this.adSize = adSize;
            this.placementName = placementName;
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private String placementName;
            private double bidFloor;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setPlacementName(String placementName) {
                this.placementName = placementName;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(adSize, placementName, bidFloor);
            }
        }
    }
}
