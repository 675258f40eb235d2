// Stand-in for Google Mobile Ads (not served): the host's callback for an adapter's initialize; a host that doesn't handle a
// failure ignores it.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    default void onInitializationFailed(String errorMessage) {
    }
}
