/*
 * Starts viewability polling of a WebView by posting pollTask, built with this poller, to a
 * main-looper Handler.
 */
package tech.jalvalor.cracklertbsdk.viewability

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

class ViewabilityPoller(
    val webView: WebView,
    val listener: ViewabilityListener,
    val intervalMillis: Long
) {
    val pollTask = PollRunnable(this)

    var handler: Handler? = null
    var started = false
    var pollingActive: Boolean = false
    var lastVisibleTime: Long = -1L

    fun start() {
        try {
            // The started flag turns repeat calls into no-ops, so the task is posted at most once
            // per poller.
            if (started) return
            handler = Handler(Looper.getMainLooper())
            started = true
            handler?.post(pollTask)
        } catch (_: Throwable) { }
    }
}
