// Stand-in for Google Mobile Ads (not served): the host's callback for an adapter's load: success hands the host the ad and
// returns the host's callback for that ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError adError);

    void onFailure(String errorMessage);
}
