// Stand-in for IronSource (not served): the legacy API's init, banner, interstitial and rewarded video. A load answers
// its listener at once (ready at the waterfall floor set for its ad unit, failed for an empty placement name
// or when a test has set noFill); a show answers opened, clicked and closed (and the reward), and the
// impression listeners hear of it by placement name. Nothing is fetched.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    public enum AD_UNIT { BANNER, INTERSTITIAL, REWARDED_VIDEO, NATIVE_AD }

    public static volatile boolean noFill;

    private static final Map<AD_UNIT, WaterfallConfiguration> waterfalls = new ConcurrentHashMap<>();
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static boolean consent;
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static volatile LevelPlayRewardedVideoManualListener rewardedVideoListener;
    private static volatile AdInfo interstitial;
    private static volatile AdInfo rewardedVideo;

    private IronSource() {
    }

    /**
     * Only a non-empty app key answers, at once; the ad units passed are ignored.
     */
    public static void init(Context context, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (!appKey.isEmpty()) listener.onInitializationComplete();
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setWaterfallConfiguration(WaterfallConfiguration configuration, AD_UNIT adUnit) {
        waterfalls.put(adUnit, configuration);
    }

    /** A loaded ad's info: its revenue per impression is the ad unit's waterfall floor over 1000. */
    public static AdInfo adInfo(AD_UNIT adUnit) {
        // Revenue comes only from the configured floor: a floor of 2.5 gives 0.0025 per
        // impression, and no floor gives 0.0.
        WaterfallConfiguration waterfall = waterfalls.get(adUnit);
        return new AdInfo(waterfall == null || waterfall.floor == null ? 0.0 : waterfall.floor / 1000);
    }

    /** The error that a load for this placement answers with, or null when it fills. */
    public static IronSourceError loadError(String placementName) {
        if (placementName == null || placementName.isEmpty()) return new IronSourceError(1, "Empty placement name");
        return noFill ? new IronSourceError(2, "No fill") : null;
    }

    static void reportImpression(String placementName) {
        ImpressionData data = new ImpressionData(placementName);
        for (ImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(data);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        banner.load(placementName);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) banner.destroy();
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        // The outcome rests only on noFill, and the listener hears it at once on the calling
        // thread, not later as in IronSource.
        AdInfo info = noFill ? null : adInfo(AD_UNIT.INTERSTITIAL);
        interstitial = info;
        LevelPlayInterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (info != null) listener.onAdReady(info);
        else listener.onAdLoadFailed(new IronSourceError(2, "No fill"));
    }

    public static boolean isInterstitialReady() {
        return interstitial != null;
    }

    public static void showInterstitial(Activity activity, String placementName) {
        // A show runs the whole sequence at once, including a click nobody made, and uses up the
        // ready ad.
        AdInfo info = interstitial;
        interstitial = null;
        LevelPlayInterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (info == null) {
            listener.onAdShowFailed(new IronSourceError(3, "No ad ready"), null);
            return;
        }
        listener.onAdOpened(info);
        listener.onAdShowSucceeded(info);
        reportImpression(placementName);
        listener.onAdClicked(info);
        listener.onAdClosed(info);
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        AdInfo info = noFill ? null : adInfo(AD_UNIT.REWARDED_VIDEO);
        rewardedVideo = info;
        LevelPlayRewardedVideoManualListener listener = rewardedVideoListener;
        if (listener == null) return;
        if (info != null) listener.onAdReady(info);
        else listener.onAdLoadFailed(new IronSourceError(2, "No fill"));
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideo != null;
    }

    public static void showRewardedVideo(Activity activity, String placementName) {
        AdInfo info = rewardedVideo;
        rewardedVideo = null;
        LevelPlayRewardedVideoManualListener listener = rewardedVideoListener;
        if (listener == null) return;
        if (info == null) {
            listener.onAdShowFailed(new IronSourceError(3, "No ad ready"), null);
            return;
        }
        // Rewarded shows likewise always report a click and the reward.
        Placement placement = new Placement();
        listener.onAdOpened(info);
        reportImpression(placementName);
        listener.onAdClicked(placement, info);
        listener.onAdRewarded(placement, info);
        listener.onAdClosed(info);
    }
}
