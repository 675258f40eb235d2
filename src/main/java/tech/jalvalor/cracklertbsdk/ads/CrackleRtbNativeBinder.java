/*
 * Implements NativeAdEvents for a CrackleRtbNative without keeping a reference to it. The
 * constructor only fetches the ad's state through the static getAdState and calls getClass on each
 * result, so a null state throws NullPointerException before the binder exists.
 */
package tech.jalvalor.cracklertbsdk.ads;

import tech.jalvalor.cracklertbsdk.core.domain.native_.NativeAdEvents;

public final class CrackleRtbNativeBinder implements NativeAdEvents {
    /**
     * Any exception from getAdState, or a NullPointerException from a null state, propagates out
     * of this constructor.
     */
    public CrackleRtbNativeBinder(CrackleRtbNative crackleRtbNative) {
        // Null checks on the ad's state.
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
        CrackleRtbNative.getAdState(crackleRtbNative).getClass();
    }
}
