/*
 * Loads an interstitial ad through the Google Mobile Ads SDK for one mediation request and relays
 * its lifecycle back to mediation. loadAd reads the "parameter" server value as the ad unit id. If
 * that value is empty, loadAd fails at once through the load callback with error 101. Otherwise it
 * calls InterstitialAd.load with this object as the SDK load callback. On success, onAdLoaded
 * stores the ad, reports success to obtain the mediation interstitial callback, and attaches a
 * full-screen callback that forwards open, impression, show failure and close. showAd can only
 * show an ad after such a load has stored one.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

/**
 * The same instance serves as the SDK's load callback and as the mediation-facing ad, so the
 * object passed to InterstitialAd.load is also the one handed to onSuccess.
 */
public class InterstitialCustomEventLoader extends InterstitialAdLoadCallback implements MediationInterstitialAd {
    /**
     * The log tag.
     */
    private static final String TAG = "InterstitialCustomEvent";

    /**
     * Configuration for requesting an interstitial from the custom event.
     */
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;

    /**
     * Callback that fires on loading success or failure.
     */
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

    /**
     * The interstitial ad.
     */
    private InterstitialAd interstitialad;

    public InterstitialCustomEventLoader(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        this.mediationInterstitialAdConfiguration = adConfiguration;
        this.mediationAdLoadCallback = callback;
    }

    public void loadAd() {
        Log.i(TAG, "Begin loading interstitial ad.");

        String parameter =
                mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so neither one
        // reaches InterstitialAd.load.
        if (TextUtils.isEmpty(parameter)) {
            mediationAdLoadCallback.onFailure(createCustomEventNoAdIdError());
            return;
        }
        Log.d(TAG, "Received server parameter." + parameter);

        // Get an ad request.
        Log.i(TAG, "start fetching interstitial ad.");
        // The load runs asynchronously; the result comes back later through onAdLoaded or
        // onAdFailedToLoad on this object.
        InterstitialAd.load(
                mediationInterstitialAdConfiguration.getContext(),
                parameter,
                createAdRequest(),
                this);

    }

    /**
     * Assigned only in onAdLoaded; the full-screen handlers that read it are attached after that
     * assignment in the same method.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Log.w(TAG, "Received the interstitial ad.");
        interstitialad = ad;
        // onSuccess is called before the full-screen callback is attached, so
        // interstitialAdCallback is already set when any handler runs.
        interstitialAdCallback = mediationAdLoadCallback.onSuccess(this);

        interstitialad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.w(TAG, "Ad showed fullscreen content.");
                interstitialAdCallback.onAdOpened();
                // The impression is reported when the ad goes full screen, right after onAdOpened,
                // not when it loads.
                interstitialAdCallback.reportAdImpression();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure is made visible with a short toast on the configuration's context
                // and is also forwarded to mediation with the same AdError.
                Toast.makeText(mediationInterstitialAdConfiguration.getContext(), "Failed to show interstitial: " + adError, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failed to show interstitial: " + adError);
                interstitialAdCallback.onAdFailedToShow(adError);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAdCallback.onAdClosed();
            }
        });
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.e(TAG, "Failed to fetch the interstitial ad.");
        // The SDK's LoadAdError is passed through unchanged, so mediation sees its original code
        // and domain.
        mediationAdLoadCallback.onFailure(loadAdError);
    }

    /**
     * Creates an ad request for fetching an interstitial ad.
     */
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void showAd(Context context) {
        Log.w("Custom event", "The interstitial ad was shown.");
        // Before a successful load interstitialad is null, and showAd then returns without telling
        // the callback anything.
        if (interstitialad != null) {
            // The context must be an Activity; any other context makes this cast throw
            // ClassCastException.
            interstitialad.show((Activity) context);
        }
    }

    /**
     * Returns an AdError for when no ad ID is specified.
     */
    public static AdError createCustomEventNoAdIdError() {
        // Code 101 in domain "Custom Event" marks a missing ad unit id; the banner loader also
        // uses this error.
        return new AdError(
                101, "Ad unit id is empty", "Custom Event");
    }

}
