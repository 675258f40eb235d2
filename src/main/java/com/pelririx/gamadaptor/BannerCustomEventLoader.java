package com.pelririx.gamadaptor;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * An instance of this class is responsible for loading and showing banner ad for an
 * {@link iionAdapter}.
 */
public class BannerCustomEventLoader extends  AdListener implements MediationBannerAd{

  /**
   * Configuration for requesting a banner ad from the custom event.
   */
  private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
  /**
   * Callback that fires on loading success or failure.
   */
  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;

  /**
   * Callback for banner ad events.
   */
  private MediationBannerAdCallback bannerAdCallback;

  private AdView adView;

  public BannerCustomEventLoader(MediationBannerAdConfiguration adConfiguration, MediationAdLoadCallback<MediationBannerAd,MediationBannerAdCallback>callback){
    this.mediationBannerAdConfiguration = adConfiguration;
    this.mediationAdLoadCallback = callback;
  }

  /**
   * Builds the AdView, sets its ad unit, size and listener, then requests an ad. All three are set
   * before adView.loadAd so the request uses them and its events reach this object.
   */
  public void loadAd() {
    Log.i("BannerCustomEvent", "Begin loading banner ad.");

    // The ad unit id comes from the server parameter.
    String parameter =
            mediationBannerAdConfiguration.getServerParameters().getString("parameter");
    Log.d("BannerCustomEvent", "Received server parameter.");
    if (parameter == null) {
      mediationAdLoadCallback.onFailure(InterstitialCustomEventLoader.createCustomEventNoAdIdError());
      return;
    }
    Log.i("Server Parameters", parameter);

    Context context = mediationBannerAdConfiguration.getContext();
    adView = new AdView(context);
    adView.setAdUnitId(parameter);

    // Get your desired banner ad size.
    AdSize adSize = mediationBannerAdConfiguration.getAdSize();

    // Convert to dp.
    // This is because getAdSize returns an AdSize object with its size in pixels
    // while setAdSize takes the ad size in dp.
    int widthInPixels = adSize.getWidthInPixels(context);
    int heightInPixels = adSize.getHeightInPixels(context);
    // Converts with the system display density, not the one from the configuration's context. At
    // density 2.0, a 320x50 dp request is 640x100 px, which converts back to 320x50.
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    // Use this expression for pixel to dp conversion
    int widthInDp = Math.round(widthInPixels / displayMetrics.density);
    int heightInDp = Math.round(heightInPixels / displayMetrics.density);
    // Math.round picks the nearest whole dp where the density does not divide the pixel count
    // evenly.
    adView.setAdSize(new AdSize(widthInDp, heightInDp));

    adView.setAdListener(this);

    AdRequest adRequest = createAdRequest(mediationBannerAdConfiguration);
    Log.i("BannerCustomEvent", "Start fetching banner ad.");
    adView.loadAd(adRequest);
  }



  public AdRequest createAdRequest(MediationAdConfiguration adConfig) {
    return new AdRequest.Builder().build();
  }



  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    Log.d("Custom Event", "Failed to fetch the banner ad.");
    mediationAdLoadCallback.onFailure(loadAdError);
  }

  @Override
  public void onAdLoaded() {
    Log.d("Custom Event", "Received the banner ad.");
    // onSuccess hands this object to mediation as the banner, and getView gives it the AdView. It
    // returns the callback used for later banner events.
    bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
    // The impression is reported as soon as the ad loads.
    bannerAdCallback.reportAdImpression();

  }

  /**
   * Null until loadAd has run.
   */
  @Override
  public View getView() {
    return adView;
  }


}
