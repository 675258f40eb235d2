// Stand-in for Google Mobile Ads (not served): the host's callback for a mapped native ad's events.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback {
    void reportAdClicked();
}
