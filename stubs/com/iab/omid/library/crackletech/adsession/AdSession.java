// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech.adsession;

import android.view.View;

import com.iab.omid.library.crackletech.Omid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /**
     * The session keeps every event in this list so it can be read back; the OM SDK's session has
     * no such list.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private WeakReference<View> adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("configuration and context must be set");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) adView = new WeakReference<>(view);
    }

    public View getAdView() {
        return adView == null ? null : adView.get();
    }

    public void start() {
        if (started || finished) return;
        started = true;
        events.add("start");
    }

    public void finish() {
        if (finished) return;
        finished = true;
        adView = null;
        events.add("finish");
    }

    void record(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }
}
