/*
 * Appends the Mobile Ads SDK version, then sdk, to the caller's builder and logs that text with
 * message.
 */
package tech.jalvalor.adnetwork;

import com.google.android.gms.ads.MobileAds;

import tech.jalvalor.core_sdk.core.AdManager;

public final class AdmobVersionReporter {

    public static void reportVersion(StringBuilder sb, String sdk, AdManager adMgr, String message) {
        sb.append(MobileAds.getVersion());
        sb.append(sdk);
        adMgr.logSspException(message, sb.toString());
    }
}
