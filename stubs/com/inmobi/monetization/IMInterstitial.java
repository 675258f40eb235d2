// Stand-in for InMobi's interstitial (not served): a load fails for an empty app id and otherwise loads; a
// show answers shown, then dismissed.
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {
    private final String appId;
    private IMInterstitialListener listener;
    private boolean loaded;

    public IMInterstitial(Activity activity, String appId) {
        this.appId = appId;
    }

    public void setIMInterstitialListener(IMInterstitialListener l) { listener = l; }

    public void loadInterstitial() {
        if (appId == null || appId.isEmpty()) {
            listener.onInterstitialFailed(this, IMErrorCode.INVALID_REQUEST);
            return;
        }
        loaded = true;
        listener.onInterstitialLoaded(this);
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onShowInterstitialScreen(this);
        listener.onDismissInterstitialScreen(this);
    }
}
