// Stand-in for Google Mobile Ads (not served): what the stand-in's full-screen ads (rewarded, rewarded interstitial,
// app open, Ad Manager interstitial) share. A show plays the ad through once: shown, impression (and its paid event),
// clicked, the reward where the format has one, dismissed; a second show fails.
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

public abstract class FullScreenStandInAd {
    private final AdRequest request;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {};
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenStandInAd(AdRequest request) {
        this.request = request;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void play(Runnable reward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(request));
        }
        callback.onAdClicked();
        if (reward != null) reward.run();
        callback.onAdDismissedFullScreenContent();
    }
}
