package tech.jalvalor.cracklertbsdk.vast;

import kotlin.Pair;

import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener;

public final class ViewabilityTracker implements ViewabilityListener {

    public final ShowFullScreenVideo video;

    /**
     * Creates a tracker for a specific video instance.
     * @param video The video instance to track viewability for
     */
    public ViewabilityTracker(ShowFullScreenVideo video) {
        this.video = video;
    }

    /**
     * Notifies the ad listener and records a timestamped "viewability" event.
     */
    @Override
    public void onViewabilityGenerated() {
        // adListener is static and shared by all videos; when null, only the log entry is
        // recorded.
        VastEventListener listener = ShowFullScreenVideo.adListener;
        if (listener != null)
            listener.onAdViewabilityGenerated();
        // Entry is a (epoch millis, event name) pair.
        video.eventLog.add(new Pair<>(System.currentTimeMillis(), "viewability"));
    }
}
