/*
 * Tracks view objects in a synchronized map of ErrorReporter buckets keyed by mapKey's current
 * value, each bucket holding a Boolean flag per view. Registering sets a view's flag to false, a
 * lookup returns the first flag found or else true, and removal clears the view from every bucket.
 * Failures are sent to ErrorReporter2 instead of being thrown.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

object ActivityAdViewRegistry {
    @JvmField
    val mapKey = AtomicReference("crackle")
    @JvmField
    val activityAdViewMap: MutableMap<String, ErrorReporter> = Collections.synchronizedMap(mutableMapOf())

    fun register(activityAdView: Any) = registerActivityAdView(activityAdView)

    fun unregister(activityAdView: Any) = unregisterActivityAdView(activityAdView)

    fun isInactive(activityAdView: Any) = isAdViewEnabled(activityAdView)

    fun registerActivityAdView(activityAdView: Any) {
        runCatching {
            synchronized(activityAdViewMap) {
                // getOrPut creates the bucket on first use, and the map's lock is held around it
                // because a synchronizedMap alone does not make getOrPut atomic.
                activityAdViewMap.getOrPut(mapKey.get()) { ErrorReporter() }.viewFlags[activityAdView] = false
            }
        }.onFailure {
            ErrorReporter2.reportError(
                it.stackTraceToString(),
                "ADD_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }

    fun isAdViewEnabled(activityAdView: Any): Boolean {
        runCatching {
            synchronized(activityAdViewMap) {
                activityAdViewMap.forEach {
                    // forEach, synchronized and runCatching are all inline, so this return leaves
                    // isAdViewEnabled itself: a registered view yields false, and an unknown view
                    // or a failure falls through to true.
                    it.value.viewFlags[activityAdView]?.let { flag -> return flag } //return the first found flag
                }
            }
        }.onFailure {
            ErrorReporter2.reportError(
                it.stackTraceToString(),
                "GET_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }

        return true
    }

    fun unregisterActivityAdView(activityAdView: Any) {
        runCatching {
            synchronized(activityAdViewMap) {
                val iterator = activityAdViewMap.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    entry.value.viewFlags.remove(activityAdView)
                }
            }
        }.onFailure {
            ErrorReporter2.reportError(
                it.stackTraceToString(),
                "REMOVE_ACTIVITY_AD_VIEW_EXCEPTION"
            )
        }
    }
}
