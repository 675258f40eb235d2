// Stand-in for the Airpush-like ad SDK's interstitial (not served): loads from AdConfig's values and answers
// through the listener set there; a show answers shown, then closed.
package com.dlvcpnerc.wqabqehlk125724;

import android.app.Activity;

public class Main {
    private final AdListener listener;
    private boolean cached;

    public Main(Activity activity) {
        listener = AdConfig.listener;
    }

    public void startInterstitialAd(AdConfig.AdType type) {
        String error = AdConfig.configError();
        if (error != null) {
            listener.onAdError(error);
            return;
        }
        cached = true;
        listener.onAdCached(type);
    }

    public void showCachedAd(AdConfig.AdType type) {
        if (!cached) {
            listener.noAdListener();
            return;
        }
        cached = false;
        listener.onAdShowing();
        listener.onAdClosed();
    }
}
