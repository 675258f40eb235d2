/*
 * Forwards viewability events for a CrackleRtbMrecVideo to whatever MREC listener that video
 * holds.
 */
package tech.jalvalor.cracklertbsdk.ads;

import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener;
import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener;

public final class MrecViewabilityObserver implements ViewabilityListener {
    public final CrackleRtbMrecVideo video;

    public MrecViewabilityObserver(CrackleRtbMrecVideo crackleRtbMrecVideo) {
        this.video = crackleRtbMrecVideo;
    }

    @Override
    public final void onViewabilityGenerated() {
        // The listener is read from the video on each call, so one set or cleared after
        // construction is honoured, and a null listener drops the event.
        CrackleRtbMrecListener crackleRtbMrecListener = this.video.listener;
        if (crackleRtbMrecListener != null) {
            crackleRtbMrecListener.onAdViewabilityGenerated();
        }
    }
}
