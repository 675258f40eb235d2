/*
 * Releases an SDK banner passed either as a container whose first child is the banner, or as the
 * banner itself. Any other value, null included, is only logged, and exceptions are logged rather
 * than thrown.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import com.mbridge.msdk.out.MBBannerView
import tech.jalvalor.core_sdk.core.AdManager

/**
 * Releases the MBridge banner held by this object
 *
 **/
internal fun Any?.destroyBanner() {
    try {
        when (this) {
            is ViewGroup -> {
                // On an empty container getChildAt(0) gives null, which matches no branch.
                when (val view = this.getChildAt(0)) {
                    is MBBannerView -> view.release()
                }
                if (this is MBBannerView) this.release()
            }

            else -> AdManager.logSspException(
                "anyDestroyBanner=${this.toString()}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (e: Throwable) {
        AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
}
