// Stand-in for Google Mobile Ads (not served): a rewarded interstitial. A load answers its callback (failed for an empty
// unit id or when MobileAds has no fill for it, else loaded); a show plays the ad through once: shown, impression (and its
// paid event), clicked, the reward (one unit), dismissed. Nothing is fetched.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandInAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends FullScreenStandInAd {
    private final RewardItem reward = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private RewardedInterstitialAd(AdRequest request) {
        super(request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        LoadAdError error = MobileAds.loadError(adUnitId);
        if (error != null) {
            callback.onAdFailedToLoad(error);
        } else {
            callback.onAdLoaded(new RewardedInterstitialAd(request));
        }
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        play(() -> rewardListener.onUserEarnedReward(reward));
    }
}
