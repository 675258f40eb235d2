/*
 * Wires process-level callbacks and shared state. ActivityCallbacks tracks per-activity view
 * flags, keyed by each activity's string form. SspInitCallback forwards an SSP to
 * CrackleSdk.onSspInitialized. InAppBiddingManager holds the shared set of cached in-app bids. The
 * remaining members are thin delegates and fixed lookup sets.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ssp.SSP

class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Resuming records the activity's key as current and sets all of its view flags to false.
     * Pausing sets them to true, and destruction drops the entry.
     */
    override fun onActivityResumed(activity: Activity) {
        val key = activity.toString()
        ActivityAdViewRegistry.mapKey.set(key)
        synchronized(ActivityAdViewRegistry.activityAdViewMap) {
            ActivityAdViewRegistry.activityAdViewMap[key]?.viewFlags?.replaceAll { _, _ -> false }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        synchronized(ActivityAdViewRegistry.activityAdViewMap) {
            ActivityAdViewRegistry.activityAdViewMap[activity.toString()]?.viewFlags?.replaceAll { _, _ -> true }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityAdViewRegistry.activityAdViewMap.remove(activity.toString())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

class SspInitCallback(
    val context: Context,
    val pair: Pair<String, SSP>
) : () -> Unit {
    override fun invoke() {
        CrackleSdk.onSspInitialized(context, pair.second)
    }
}

fun isDateWithinDays(days: Int, date: String): Boolean = date.isDateWithinDays(days)

object SdkUtils {
    fun isDateWithinDays(days: Int, date: String): Boolean = date.isDateWithinDays(days)
}

object BidCacheUpdater {
    fun cacheBids(list: BidList) = list.cacheBids()
}

object InAppBiddingManager {
    /**
     * A synchronized wrapper: single calls are locked, but iteration must hold the set's own lock,
     * as BidManager.loadBids does.
     */
    val cacheBidSet: MutableSet<AdResult> = Collections.synchronizedSet(mutableSetOf())
}

object FloorPriceSsps {
    val sspNames: Set<String> = setOf("1", "4", "6", "11", "12", "15")
    /**
     * Lower-case two-letter ISO country codes from Locale, built once when the object is first
     * used.
     */
    val regions: Set<String> = Locale.getISOCountries().map { it.lowercase(Locale.ROOT) }.toSet()
}

object SdkBootstrap
