/*
 * Relays splash-ad events from one showAppOpenAd call to the caller's CrackleAdListener. It owns
 * the RelativeLayout that call attached to the content view. On success it runs onShown before
 * onAdDisplayed, dismissal or failure tears the layout down, and tick and zoom-out events are
 * ignored.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 class AppOpenAdShowListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val layout: RelativeLayout
) : MBSplashShowListener {

    override fun onAdTick(ids: MBridgeIds?, time: Long) { }

    /**
     * Dismissal and show failure both empty and remove the host layout and clear the app-open
     * flag before notifying the caller.
     */
    override fun onDismiss(ids: MBridgeIds?, type: Int) {
        layout.removeAllViews()
        (layout.parent as? ViewGroup)?.removeView(layout)
        Constants.isAppOpenAdCalled.set(false)
        listener.onAdDismissed()
    }

    override fun onShowFailed(ids: MBridgeIds?, message: String?) {
        layout.removeAllViews()
        (layout.parent as? ViewGroup)?.removeView(layout)
        Constants.isAppOpenAdCalled.set(false)
        // A null SDK message becomes an empty string, and the error code passed here is 0.
        listener.onAdFailedToShow(AdsError(0, message ?: ""))
        // The failure is logged only after the caller has been notified, using the raw message.
        AdManager.logSspException("onShowFailedAppOpen=${message}", "ssp=s12&core=1.1.6&av=1.1.6.0")
    }

    override fun onShowSuccessed(ids: MBridgeIds?) {
        // onShown runs first, so its effect is in place before the caller hears onAdDisplayed.
        onShown()
        listener.onAdDisplayed()
    }

    override fun onAdClicked(ids: MBridgeIds?) { listener.onAdClicked() }

    override fun onZoomOutPlayStart(ids: MBridgeIds?) { }

    override fun onZoomOutPlayFinish(ids: MBridgeIds?) { }
}
