/*
 * Writes one log line at the given Android log level, under the tag "Evsalin" when the tag is
 * null.
 */
package com.evsalin.sdk.lib.and;

import android.util.Log;

public class EvsalinUtil {
	private static final String TAG = "Evsalin";

	public static void logMessage(String tag, int level, String message) {
		Log.println(level, tag != null ? tag : TAG, message);
	}
}
