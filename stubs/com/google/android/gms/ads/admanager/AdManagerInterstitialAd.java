// Stand-in for Google Mobile Ads (not served): an Ad Manager interstitial. A load answers its callback (failed for an empty
// unit id or when MobileAds has no fill for it, else loaded); a show plays the ad through once: shown, impression (and its
// paid event), clicked, dismissed. Nothing is fetched.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenStandInAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class AdManagerInterstitialAd extends FullScreenStandInAd {
    private AdManagerInterstitialAd(AdManagerAdRequest request) {
        super(request);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        LoadAdError error = MobileAds.loadError(adUnitId);
        if (error != null) {
            callback.onAdFailedToLoad(error);
        } else {
            callback.onAdLoaded(new AdManagerInterstitialAd(request));
        }
    }

    public void show(Activity activity) {
        play(null);
    }
}
