/*
 * Ties the app-open lifecycle to the shared Constants.isAppOpenAdCalled flag. Dismissal and show
 * failure both clear the flag after detaching the overlay and before notifying the listener. A
 * successful show runs onShown before onAdDisplayed. Ticks and zoom-out events are ignored.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Forwards splash events to the CrackleAdListener and empties and removes the overlay layout
 * that showAppOpenAdCoroutine attached.
 */
class SplashShowListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val layout: RelativeLayout
) : MBSplashShowListener {
    override fun onAdClicked(mBridgeIds: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onAdTick(mBridgeIds: MBridgeIds?, time: Long) {}

    override fun onDismiss(ids: MBridgeIds?, i: Int) {
        // Child views are removed first, then the layout is removed from its parent. The safe cast
        // makes that a no-op if the layout was already detached.
        layout.removeAllViews()
        (layout.parent as? ViewGroup)?.removeView(layout)
        // The flag is cleared before onAdDismissed, so a listener that starts another app-open
        // show finds it free.
        Constants.isAppOpenAdCalled.set(false)
        listener.onAdDismissed()
    }

    override fun onShowFailed(ids: MBridgeIds?, s: String?) {
        layout.removeAllViews()
        (layout.parent as? ViewGroup)?.removeView(layout)
        Constants.isAppOpenAdCalled.set(false)
        // The error code is always 0, and a null message becomes an empty string.
        listener.onAdFailedToShow(AdsError(0, s ?: ""))
        AdManager.logSspException(
            "onShowFailedAppOpen=$s",
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }

    override fun onShowSuccessed(ids: MBridgeIds?) {
        onShown()
        listener.onAdDisplayed()
    }

    override fun onZoomOutPlayFinish(mBridgeIds: MBridgeIds?) {}

    override fun onZoomOutPlayStart(mBridgeIds: MBridgeIds?) {}
}
