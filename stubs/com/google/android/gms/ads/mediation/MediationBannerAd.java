// Stand-in for Google Mobile Ads (not served): the banner an adapter hands the host, which shows its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
