// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession;

import com.iab.omid.library.crackletech.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.record("impression");
    }

    public void loaded(VastProperties properties) {
        session.record("loaded skippable=" + properties.skippable + " skipOffset=" + properties.skipOffset);
    }
}
