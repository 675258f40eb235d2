/*
 * Appends the Inneractive SDK version, then sdk, after any existing builder contents and logs that
 * text with message.
 */
package tech.jalvalor.fyber;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import tech.jalvalor.core_sdk.core.AdManager;

public final class FyberVersionReporter {

    public static void reportVersion(StringBuilder sb, String sdk, AdManager adMgr, String message) {
        sb.append(InneractiveAdManager.getVersion());
        sb.append(sdk);
        adMgr.logSspException(message, sb.toString());
    }
}
