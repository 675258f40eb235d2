// Stand-in for InMobi's SDK entry point (not served): keeps the app id and log level it is given.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
    public enum LOG_LEVEL { DEBUG }

    static LOG_LEVEL logLevel;
    static String appId;

    public static void setLogLevel(LOG_LEVEL level) { logLevel = level; }

    public static void initialize(Context context, String id) { appId = id; }
}
