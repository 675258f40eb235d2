// Stand-in for Mintegral (not served): the no-fill switch that a test sets, the check that each load and bid makes on
// what it was asked for, and the plain placeholder art that the ads show.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class MBridgeStandIn {
    /** Set by a test: every load and bid then answers that there is no ad. */
    public static volatile boolean noFill;

    private MBridgeStandIn() {
    }

    /** Why a request for these ids gets no ad, or null when it fills. */
    public static String failureOf(MBridgeIds ids) {
        if (isEmpty(ids.getUnitId())) {
            return "The unit id is empty.";
        }
        if (ids.getBidToken() != null && ids.getBidToken().isEmpty()) {
            return "The bid token is empty.";
        }
        return noFill ? "No fill." : null;
    }

    public static Drawable placeholder(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFBDBDBD);
        drawable.setSize(width, height);
        return drawable;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
