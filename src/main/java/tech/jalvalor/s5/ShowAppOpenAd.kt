/*
 * Shows a preloaded Mintegral splash ad as an app-open ad inside a new RelativeLayout placed over
 * the activity's content view. SplashShowListener then reports display, click, dismissal and
 * failure, and removes that layout. Invalid ad data or any exception ends in a tail that clears
 * Constants.isAppOpenAdCalled and calls onAdFailedToShow with ssp.internalErrorMsg.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun showAppOpenAdCoroutine(
    adData: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    ssp: MintegralBiddingSsp,
    onShown: () -> Unit
) {
    try {
        // The ad is expected as [MBSplashHandler, unitId]
        if (adData !is List<*> || adData.size != 2 || adData[0] !is MBSplashHandler || adData[1] !is String) {
            AdManager.logSspException(
                "adAppOpen=$adData",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val unitId = adData[1] as String
            val splashHandler = adData[0] as MBSplashHandler
            val layout = RelativeLayout(activity.applicationContext)
            // The !! throws if the content view is absent, and the outer catch turns that into the
            // failure tail.
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(layout)
            // The listener is attached before show, so no early callback is lost.
            splashHandler.setSplashShowListener(SplashShowListener(onShown, listener, layout))
            // If show throws, the layout is detached so no empty overlay is left over the content.
            // The error is then rethrown to the outer catch for logging and the failure report.
            try {
                splashHandler.show(layout, unitId)
            } catch (e: Throwable) {
                (layout.parent as? ViewGroup)?.removeView(layout)
                throw e
            }
            // Returning here skips the failure tail, because later outcomes come through
            // SplashShowListener.
            return
        }
    } catch (e: Throwable) {
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    Constants.isAppOpenAdCalled.set(false)
    listener.onAdFailedToShow(ssp.internalErrorMsg)
}
