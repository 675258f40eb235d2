/*
 * Appends the LevelPlay SDK version, then sdk, after anything already in the builder and logs that
 * text with message.
 */
package tech.jalvalor.levelplay;

import com.unity3d.mediation.LevelPlay;

import tech.jalvalor.core_sdk.core.AdManager;

public final class UnityVersionReporter {

    public static void reportVersion(StringBuilder sb, String sdk, AdManager adMgr, String message) {
        sb.append(LevelPlay.getSdkVersion());
        sb.append(sdk);
        adMgr.logSspException(message, sb.toString());
    }
}
