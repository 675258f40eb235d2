// Stand-in for Google Mobile Ads (not served): the interstitial ad an adapter hands the host, which shows it.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
