// Stand-in for InMobi's interstitial listener (not served): the events IMInterstitial raises.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
    void onDismissInterstitialScreen(IMInterstitial ad);

    void onInterstitialFailed(IMInterstitial ad, IMErrorCode code);

    void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);

    void onInterstitialLoaded(IMInterstitial ad);

    void onLeaveApplication(IMInterstitial ad);

    void onShowInterstitialScreen(IMInterstitial ad);
}
