// Stand-in for the Airpush-like ad SDK's settings (not served): the static values the next AdView or Main load uses.
package com.dlvcpnerc.wqabqehlk125724;

public class AdConfig {
    public enum AdType { interstitial, inappad }

    static int appId;
    static String apiKey = "";
    static AdListener listener;
    static boolean cachingEnabled;
    static int placementId;

    public static void setAppId(int id) { appId = id; }

    public static void setApiKey(String key) { apiKey = key; }

    public static void setAdListener(AdListener l) { listener = l; }

    public static void setCachingEnabled(boolean enabled) { cachingEnabled = enabled; }

    public static void setPlacementId(int id) { placementId = id; }

    static String configError() {
        if (appId <= 0) return "app id not set";
        if (apiKey == null || apiKey.isEmpty()) return "api key not set";
        return null;
    }
}
