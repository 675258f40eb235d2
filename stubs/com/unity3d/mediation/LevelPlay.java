// Stand-in for Unity LevelPlay (not served): init answers its listener at once (success for a non-empty app key), and each
// ad shown is told to the impression listeners by its auction id; nothing is fetched. A test sets noFill to
// make the loads that follow fail.
package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    public enum AdFormat { NATIVE_AD }

    public static volatile boolean noFill;

    private static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static boolean consent;

    private LevelPlay() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setConsent(boolean consent) {
        LevelPlay.consent = consent;
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        if (request.appKey.isEmpty()) {
            listener.onInitFailed(new LevelPlayInitError(1, "Empty app key"));
        } else {
            listener.onInitSuccess(new LevelPlayConfiguration());
        }
    }

    /** The error that a load of this ad unit answers with, or null when it fills. */
    public static LevelPlayAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) return new LevelPlayAdError(1, "Empty ad unit id");
        return noFill ? new LevelPlayAdError(2, "No fill") : null;
    }

    public static void reportImpression(LevelPlayAdInfo adInfo) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(adInfo.getAuctionId());
        for (LevelPlayImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(data);
    }
}
