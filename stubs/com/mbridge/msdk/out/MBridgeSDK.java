// Stand-in for Mintegral (not served): the SDK object. init answers its listener (failed when the app id or the app key
// is empty, else succeeded); nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    private boolean doNotTrack;

    MBridgeSDK() {
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put(APP_ID, appId);
        configuration.put(APP_KEY, appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        if (MBridgeStandIn.isEmpty(configuration.get(APP_ID)) || MBridgeStandIn.isEmpty(configuration.get(APP_KEY))) {
            listener.onInitFail("The app id or the app key is empty.");
        } else {
            listener.onInitSuccess();
        }
    }

    public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }
}
