// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession.media;

import com.iab.omid.library.crackletech.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new MediaEvents(session);
    }

    private void record(String event) {
        session.events.add(event);
    }

    /**
     * Volume goes unchecked here and in volumeChange; the OM SDK rejects volumes outside 0 to 1.
     */
    public void start(float duration, float volume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        record("media start duration=" + duration + " volume=" + volume);
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    public void volumeChange(float volume) {
        record("volumeChange " + volume);
    }

    public void adUserInteraction(InteractionType type) {
        record("adUserInteraction " + type);
    }
}
