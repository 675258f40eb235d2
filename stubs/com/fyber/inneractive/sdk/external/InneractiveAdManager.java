// Stand-in for Fyber (not served): the SDK entry point. Initialization answers its listener at once (INVALID_APP_ID
// for an empty app id, else SUCCESSFULLY); nothing is fetched.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public final class InneractiveAdManager {
    private static boolean muteVideo;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        listener.onFyberMarketplaceInitialized(TextUtils.isEmpty(appId)
                ? OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID
                : OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
    }

    public static String getVersion() {
        return "8.3.8";
    }
}
