// Stand-in for the Pokkt SDK's device info (not served): the device's API level.
package com.app.pokktsdk.util;

import android.os.Build;

public class AndroidDeviceInfo {
    public static int getApiVersion() { return Build.VERSION.SDK_INT; }
}
