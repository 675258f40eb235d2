// Stand-in for Google Mobile Ads (not served): the SDK's entry point. initialize answers its listener at once; no sound is
// played and no web view is measured, so setAppVolume and registerWebView keep nothing. A test that sets noFill makes
// every load answer "no fill" until it clears it, and one that puts unit ids in noFillUnits the loads of those units; a
// load with an empty unit id always fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MobileAds {
    public static boolean noFill;
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<>());

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppVolume(float volume) {
    }

    public static void registerWebView(WebView webView) {
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 3, 0);
    }

    public static LoadAdError loadError(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(1, "The ad unit id is empty.", "com.google.android.gms.ads", new ResponseInfo(null));
        }
        if (noFill || noFillUnits.contains(adUnitId)) {
            return new LoadAdError(3, "No fill.", "com.google.android.gms.ads", new ResponseInfo(null));
        }
        return null;
    }
}
