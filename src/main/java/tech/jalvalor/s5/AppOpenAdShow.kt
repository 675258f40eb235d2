/*
 * Shows a loaded app-open ad in a new RelativeLayout added to the activity's content view, and
 * wires in AppOpenAdShowListener to tear that layout down later. A handler of any other type, or
 * any thrown error, falls through to the end. There the app-open flag is cleared and the caller
 * gets an internal show error.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 suspend fun showAppOpenAd(
    adAppOpen: Any?,
    activity: Activity,
    listener:CrackleAdListener,
    adapter:MintegralSsp,
    onShown: () -> Unit
) {
    try {
        if (adAppOpen is MBSplashHandler) {
            val layout = RelativeLayout(activity.applicationContext)
            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.addView(layout)
            adAppOpen.setSplashShowListener(AppOpenAdShowListener(onShown, listener, layout))
            try {
                adAppOpen.show(layout)
            } catch (e: Throwable) {
                (layout.parent as? ViewGroup)?.removeView(layout)
                throw e
            }
            return
        }
        else {
            AdManager.logSspException("adAppOpen=${adAppOpen.toString()}", "ssp=s12&core=1.1.6&av=1.1.6.0")
        }
    } catch (e: Throwable) {
        AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    Constants.isAppOpenAdCalled.set(false)
    listener.onAdFailedToShow(adapter.getInternalErrorMsg())
}
