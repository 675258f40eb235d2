// Stand-in for Google Mobile Ads (not served): the host's callback for a rewarded ad's events.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onVideoStart();

    void reportAdImpression();

    void reportAdClicked();

    void onVideoComplete();

    void onAdClosed();

    void onAdFailedToShow(String errorMessage);
}
