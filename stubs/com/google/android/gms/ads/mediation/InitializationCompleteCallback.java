// Stand-in for Google Mobile Ads (not served): the host's callback for an adapter's initialize.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
