/*
 * Serves as the mediation adapter entry point, passing each ad request to a loader for its format.
 * initialize reports success immediately. Each load method creates a new loader from the
 * configuration and callback, keeps it in a field and starts its load. A later request of the same
 * format replaces the earlier field value, so each field holds only the most recent loader.
 * Banner, interstitial and rewarded requests each use separate fields, so they do not replace one
 * another.
 */
package com.pelririx.gamadaptor;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

/**
 * Mediation calls initialize and the load methods; the loaders then report their results directly
 * through the callbacks passed in.
 */
public class iionAdapter extends Adapter {
    private InterstitialCustomEventLoader interstitialLoader;
    private RewardedCustomEventLoader rewardedLoader;
    BannerCustomEventLoader bannerLoader;
    private InitializationCompleteCallback initializationCallback;


    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCallback,
                           List<MediationConfiguration> mediationConfigurations){
        // Initialization succeeds at once; the context and the mediation configurations are not
        // read.
        initializationCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd ( MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd,MediationBannerAdCallback>callback) {
        // A fresh loader is created for every banner request; the field keeps the loader so its
        // AdView can be returned from getView later.
        bannerLoader = new BannerCustomEventLoader(adConfiguration, callback);
        Log.w("Custom event", "Load Banner Ad");
        bannerLoader.loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd,MediationInterstitialAdCallback>callback){
        // Each interstitial request replaces the previous loader, so showAd works on the loader
        // from the latest request.
        interstitialLoader = new InterstitialCustomEventLoader(adConfiguration,callback);
        Log.w("Custom event", "Load Banner Ad");
        interstitialLoader.loadAd();
    }
    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // The rewarded loader is stored for the same reason, so the ad it loads can be shown
        // later.
        rewardedLoader = new RewardedCustomEventLoader(adConfiguration, callback);
        rewardedLoader.loadAd();
    }
    @Override
    public VersionInfo getSDKVersionInfo(){ return null;}
    @Override
    public VersionInfo getVersionInfo(){ return null;}

}
