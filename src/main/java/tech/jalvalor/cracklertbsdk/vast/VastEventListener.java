/*
 * Callbacks a VAST video reports through: loading, display, playback milestones, clicks,
 * viewability, errors and closing.
 */
package tech.jalvalor.cracklertbsdk.vast;

import java.util.List;

public interface VastEventListener {

    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    /**
     * Each pair has the form ViewabilityTracker records: millisecond time, event name.
     */
    void onAdClosed(List<kotlin.Pair<Long, String>> eventLog);

    void onAdError(int errCode, String message);

    void onAdStarted();

    void onTrackingEvents(List<String> type);

    void onAdImpression();

    void onAdCompleted();

    void onAdViewabilityGenerated();

    void onAdMidpoint();

    void onAdThirdQuartile();

}
