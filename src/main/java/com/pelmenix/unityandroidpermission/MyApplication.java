/*
 * Registers itself in onCreate to receive lifecycle callbacks for every activity in the process,
 * then logs each event to standard output three times (local, simple and fully qualified class
 * name). Most events are also forwarded to the Unity game object "MarshMallowPermission" through
 * UnitySendMessage, with the event name as the Unity method and the activity's fully qualified
 * class name as the string argument. Save-instance-state is the one event that is only logged and
 * not forwarded. The last started activity is kept in currentlyActiveActivity so that
 * onBackPressed can pass a back press on to it.
 */
package com.pelmenix.unityandroidpermission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Written only in onActivityStarted and never reset, so after a stop or destroy it still
     * refers to the last activity that was started.
     */
    public Activity currentlyActiveActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering here, in the application's onCreate, makes the callbacks below fire for
        // activities created from then on.
        registerActivityLifecycleCallbacks(MyApplication.this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        System.out.println("onActivityCreated=>" + activity.getLocalClassName());
        System.out.println("onActivityCreated=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityCreated=>" + activity.getClass().getName());
        // UnitySendMessage takes the target game object, the method to call on it and one string,
        // so Unity receives the full class name including its package.
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityCreated", activity.getClass().getName());

    }

    @Override
    public void onActivityStarted(Activity activity) {
        System.out.println("onActivityStarted=>" + activity.getLocalClassName());
        System.out.println("onActivityStarted=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityStarted=>" + activity.getClass().getName());
        // The activity is stored before Unity is notified, so a back press forwarded from Unity's
        // handler already reaches this activity.
        currentlyActiveActivity = activity;
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityStarted", activity.getClass().getName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("onActivityResumed=>" + activity.getLocalClassName());
        System.out.println("onActivityResumed=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityResumed=>" + activity.getClass().getName());
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityResumed", activity.getClass().getName());

    }

    @Override
    public void onActivityPaused(Activity activity) {
        System.out.println("onActivityPaused=>" + activity.getLocalClassName());
        System.out.println("onActivityPaused=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityPaused=>" + activity.getClass().getName());
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityPaused", activity.getClass().getName());

    }

    @Override
    public void onActivityStopped(Activity activity) {
        System.out.println("onActivityStopped=>" + activity.getLocalClassName());
        System.out.println("onActivityStopped=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityStopped=>" + activity.getClass().getName());
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityStopped", activity.getClass().getName());

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        System.out.println("onActivitySaveInstanceState=>" + activity.getLocalClassName());
        System.out.println("onActivitySaveInstanceState=>" + activity.getClass().getSimpleName());
        // No UnitySendMessage here, so Unity is never told about state saving.
        System.out.println("onActivitySaveInstanceState=>" + activity.getClass().getName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        System.out.println("onActivityDestroyed=>" + activity.getLocalClassName());
        System.out.println("onActivityDestroyed=>" + activity.getClass().getSimpleName());
        System.out.println("onActivityDestroyed=>" + activity.getClass().getName());
        UnityPlayer.UnitySendMessage("MarshMallowPermission", "onActivityDestroyed", activity.getClass().getName());

    }

    /**
     * Does nothing while no activity has started yet, because the field is still null.
     */
    public void onBackPressed() {
        if (currentlyActiveActivity != null) {
            currentlyActiveActivity.onBackPressed();
        }

    }
}
