/*
 * Loads a rewarded ad for mediation and forwards its show events and the earned reward. loadAd
 * reads the "parameter" server value as the ad unit id and fails with a plain message if it is
 * empty. Otherwise it records the context as an Activity when it is one and calls RewardedAd.load
 * with this object as the load callback. onAdLoaded first obtains the mediation rewarded callback
 * from onSuccess, then stores the ad and attaches handlers for show failure, open, close and
 * click. showAd requires an Activity context and shows the ad with a listener that reports video
 * completion and then the reward.
 */
package com.pelririx.gamadaptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One object acts as both the SDK load callback and the mediation ad, so the instance given to
 * RewardedAd.load is the same one returned to onSuccess.
 */
public class RewardedCustomEventLoader extends RewardedAdLoadCallback implements MediationRewardedAd {

    /**
     * The log tag.
     */
    private static final String TAG = "RewardedCustomEvent";

    /**
     * Configuration for requesting a rewarded ad from the custom event.
     */
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;

    /**
     * Callback that fires on loading success or failure.
     */
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;

    /**
     * Callback for rewarded ad events.
     */
    private MediationRewardedAdCallback rewardedAdCallback;

    /**
     * Package-private and assigned in loadAd; showAd works from its own local activity taken from
     * the context passed to it.
     */
    Activity activity;

    private RewardedAd rewardedad;
    public RewardedCustomEventLoader(MediationRewardedAdConfiguration adConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>callback) {
        this.mediationRewardedAdConfiguration = adConfiguration;
        this.mediationAdLoadCallback = callback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading rewarded ad.");

        String parameter =
                mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
        if (TextUtils.isEmpty(parameter)) {
            // The failure is reported as a plain message, without the code 101 AdError that the
            // interstitial loader uses.
            mediationAdLoadCallback.onFailure("Ad unit id is empty");
            return;
        }

        // The configuration's context may not be an Activity; the field is then left null and the
        // ad is still requested.
        Context context = mediationRewardedAdConfiguration.getContext();
        activity = context instanceof Activity ? (Activity) context : null;

        Log.d(TAG, "Received server parameter.");
        Log.d(TAG, parameter);
        Log.i(TAG, "Start fetching rewarded ad.");
        // The load receives the configuration's context directly, not the activity field, so a
        // non-Activity context does not block it.
        RewardedAd.load(
                mediationRewardedAdConfiguration.getContext(),
                parameter,
                new AdRequest.Builder().build(),
                this);
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        Log.d(TAG, "Received the ad.");
        // onSuccess runs before the handlers are attached, so rewardedAdCallback is set by the
        // time any of them fires.
        rewardedAdCallback = mediationAdLoadCallback.onSuccess(this);
        rewardedad = ad;
        rewardedad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Toast.makeText(mediationRewardedAdConfiguration.getContext(), "Failed to show interstitial: " + adError, Toast.LENGTH_LONG).show();
                Log.d(TAG, String.valueOf(adError));
                rewardedAdCallback.onAdFailedToShow(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.w("InterstitialCustomEvent", "Ad showed fullscreen content.");
                rewardedAdCallback.onAdOpened();
                // On show, mediation is told in this order: opened, video started, impression
                // recorded.
                rewardedAdCallback.onVideoStart();
                rewardedAdCallback.reportAdImpression();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAdCallback.onAdClosed();
            }

            @Override
            public void onAdClicked() {
                // Clicks are forwarded here; the interstitial loader has no click handler.
                rewardedAdCallback.reportAdClicked();
            }
        });
    }


    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.e(TAG, "Failed to fetch the rewarded ad.");
        // Mediation receives only this fixed message; the code and domain in loadAdError are not
        // passed on.
        mediationAdLoadCallback.onFailure("Failed to fetch the rewarded ad.");
    }


    @Override
    public void showAd(Context context) {
        // rewardedAdCallback is assigned in onAdLoaded, so this branch relies on a load having
        // succeeded first.
        if (!(context instanceof Activity)) {
            rewardedAdCallback.onAdFailedToShow("The rewarded ad failed to show.");
            Log.d(TAG, "The rewarded ad failed to show.");
            return;
        }

        Activity activity = (Activity) context;
        // With no loaded ad, showAd returns without showing anything or sending any callback.
        if (rewardedad != null) {
            Log.d(TAG, String.valueOf(activity));
            rewardedad.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Toast.makeText(activity, String.format("User earned reward. Type: %s, amount: %d",
                            rewardItem.getType(), rewardItem.getAmount()), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "User earned reward." + rewardItem.getType() + rewardItem.getAmount());

                    // Video completion is reported before the reward; a reward of type "coins" and
                    // amount 10 shows the toast "User earned reward. Type: coins, amount: 10".
                    rewardedAdCallback.onVideoComplete();
                    rewardedAdCallback.onUserEarnedReward(rewardItem);
                    Log.d(TAG, "The rewarded ad was shown.");
                }
            });
        }
    }



}
