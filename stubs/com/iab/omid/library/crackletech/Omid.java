// Stand-in for Open Measurement (not served): only the members the RTB SDK calls; a session records the events it receives.
package com.iab.omid.library.crackletech;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
