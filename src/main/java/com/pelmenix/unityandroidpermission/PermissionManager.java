/*
 * Gives Unity one place to check and request Android runtime permissions and the exact-alarm
 * permission. Every method works through UnityPlayer.currentActivity, read at call time, so a
 * Unity activity must exist when any of them is called. A shared INSTANCE is set by the
 * constructor and created lazily by instance(). Permission requests are asynchronous: results go
 * to the activity's onRequestPermissionsResult, not back through this class.
 */
package com.pelmenix.unityandroidpermission;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    /**
     * Each constructor call overwrites this, so instance() returns the most recently built object.
     */
    static PermissionManager INSTANCE;

    public PermissionManager() {
        INSTANCE = this;
    }

    public static PermissionManager instance() {
        if (INSTANCE == null) {
            System.out.println("=========PermissionManager instance()===============");
            INSTANCE = new PermissionManager();
            return INSTANCE;
        }
        return INSTANCE;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        // Returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission);
    }

    public boolean checkSelfPermission(String permission) {
        return UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, int requestcode) {
        // When the permission is already granted no request is made, so no result callback arrives
        // for requestcode.
        if (!hasPermission(permission)) {
            UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, requestcode);
        }
    }

    public static boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install time, so they are reported as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // Outside an IPC call this checks the app's own grants, since the calling process is the
        // app itself.
        return (UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    public void gotoSystemSettingPageToEnableScheduleExactAlarmPermission() {
        System.out.println("====gotoSystemSettingPageToEnableScheduleExactAlarmPermission()====");
        AlarmManager manager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // Below API 31 nothing happens, because exact alarms need no user grant there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (manager.canScheduleExactAlarms()) {
                System.out.println("====gotoSystemSettingPage canScheduleExactAlarms true======");
            } else {
                System.out.println("====gotoSystemSettingPage canScheduleExactAlarms false======");
                // Opens the system page for this package; the outcome is not reported back, so
                // callers must check canScheduleExactAlarms again once the user returns.
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                UnityPlayer.currentActivity.startActivity(intent);
            }
        }
    }

    public boolean canScheduleExactAlarms() {
        System.out.println("====canScheduleExactAlarms()====");
        boolean canScheduleExactAlarms = true;
        AlarmManager manager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // Below API 31 exact alarms need no user grant, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later the user can revoke this at any time, so the value is read fresh
            // on each call.
            canScheduleExactAlarms = manager.canScheduleExactAlarms();
            System.out.println("====canScheduleExactAlarms======" + canScheduleExactAlarms);
        }
        return canScheduleExactAlarms;

    }
}
