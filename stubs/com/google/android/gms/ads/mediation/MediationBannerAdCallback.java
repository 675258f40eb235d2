// Stand-in for Google Mobile Ads (not served): the host's callback for a banner's events; a host that doesn't count clicks
// ignores them.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();

    default void reportAdClicked() {
    }
}
