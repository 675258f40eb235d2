// Stand-in for the Airpush-like ad SDK's listener (not served): the events its banner and interstitial raise.
package com.dlvcpnerc.wqabqehlk125724;

public interface AdListener {
    void onIntegrationError(String message);

    void onCloseListener();

    void onAdShowing();

    void onAdLoadingListener();

    void onAdLoadedListener();

    void onAdExpandedListner();

    void onAdError(String message);

    void onAdClosed();

    void onAdClickedListener();

    void onAdCached(AdConfig.AdType type);

    void noAdListener();
}
