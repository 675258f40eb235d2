// Stand-in for Google Mobile Ads (not served): the host's callback for a rewarded ad's events; a show failure given as an
// error reaches the host as its message.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onVideoStart();

    void reportAdImpression();

    void reportAdClicked();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdClosed();

    void onAdFailedToShow(String errorMessage);

    default void onAdFailedToShow(AdError adError) {
        onAdFailedToShow(adError.getMessage());
    }
}
