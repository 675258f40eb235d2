package tech.jalvalor.cracklertbsdk.viewability

import android.graphics.Rect
import android.os.SystemClock
import tech.jalvalor.cracklertbsdk.ViewabilityRule

/**
 * Measures the share of the poller's view on screen; once it has stayed at the rule's percentage for the rule's
 * duration, tells the listener once. Otherwise polls again after the interval, until the view leaves its window.
 */
class PollRunnable(private val poller: ViewabilityPoller) : Runnable {
    private val rule = ViewabilityRule(0, 50, 2000L)

    override fun run() {
        val view = poller.webView
        if (!view.isAttachedToWindow) {
            poller.pollingActive = false
            return
        }
        val rect = Rect()
        val area = view.width.toLong() * view.height
        val visible = view.isShown && area > 0 && view.getGlobalVisibleRect(rect) &&
            rect.width().toLong() * rect.height() * 100 >= rule.requiredPercentage * area
        val now = SystemClock.uptimeMillis()
        if (!visible) {
            poller.lastVisibleTime = -1L
        } else if (poller.lastVisibleTime < 0) {
            poller.lastVisibleTime = now
        }
        if (visible && now - poller.lastVisibleTime >= rule.requiredDurationMs) {
            poller.pollingActive = false
            poller.listener.onViewabilityGenerated()
            return
        }
        poller.pollingActive = true
        poller.handler?.postDelayed(this, poller.intervalMillis)
    }
}
