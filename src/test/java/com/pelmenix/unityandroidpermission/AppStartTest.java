/*
 * Starts the app the way the system does and checks that the manifest's Application is
 * MyApplication and that the launcher intent names OverrideUnityPlayerActivity. Launching that
 * activity must report created, started and resumed, in that order, to Unity's
 * "MarshMallowPermission" object, with the activity's class name as the argument.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityLifecycleReachesUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activityName = launch.getComponent().getClassName();
        assertEquals(OverrideUnityPlayerActivity.class.getName(), activityName);

        UnityPlayer.sentMessages.clear();
        // The class is loaded by the name taken from the manifest, and setup runs create, start
        // and resume.
        Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), launch).setup();

        List<String> lifecycle = new ArrayList<>();
        // Only lifecycle messages naming this activity count, so reports for other activities are
        // ignored.
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals("MarshMallowPermission") && m[2].equals(activityName)) lifecycle.add(m[1]);
        }
        assertEquals(List.of("onActivityCreated", "onActivityStarted", "onActivityResumed"), lifecycle);
    }
}
