// Stand-in for the Pokkt SDK's logger (not served): writes to the Android log.
package com.app.pokktsdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Pokkt";

    public static void e(String message) { Log.e(TAG, message); }

    public static void i(String message) { Log.i(TAG, message); }

    public static void printStackTrace(String message, Throwable t) { Log.e(TAG, message, t); }

    public static void printStackTrace(Throwable t) { Log.e(TAG, "", t); }
}
