/*
 * Passes each newly created or resumed activity to IronSourceSsp.setActivity; every other
 * lifecycle callback does nothing.
 */
package tech.jalvalor.s2

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class LifecycleManager : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = IronSourceSsp.setActivity(activity)

    override fun onActivityStarted(activity: Activity) = Unit

    /**
     * Resume also reports the activity, so after switching back to an earlier activity, it is
     * again the last one passed, even though it was not recreated.
     */
    override fun onActivityResumed(activity: Activity) = IronSourceSsp.setActivity(activity)

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
