/*
 * Fires tracker pixels through PixelFirer and writes error logs. The three error methods each only
 * write one Log.e line tagged with the key and the partner.
 */
package tech.jalvalor.cracklertbsdk.core.domain.manager

import android.util.Log
import tech.jalvalor.cracklertbsdk.vast.PixelFirer

object TrackingManager {
    private const val TAG = "CrackleRtb"

    @JvmStatic
    fun track(url: String) {
        // Empty URLs are ignored, so unset trackers fire nothing.
        if (url.isNotEmpty()) PixelFirer.fireUrls(listOf(url))
    }

    fun log(key: String, message: String, partner: String) {
        runCatching { Log.e(TAG, "[$key] [$partner] $message") }
    }

    fun trackError(key: String, message: String, partner: String) = log(key, message, partner)

    fun logError(key: String, message: String, partner: String) = log(key, message, partner)

    fun reportError(key: String, message: String, partner: String) = log(key, message, partner)
}
