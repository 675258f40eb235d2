// Stand-in for Google Mobile Ads (not served): the app open ad an adapter hands the host, which shows it.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationAppOpenAd {
    void showAd(Context context);
}
