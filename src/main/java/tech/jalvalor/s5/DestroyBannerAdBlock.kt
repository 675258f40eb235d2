/*
 * Releases a banner passed as an untyped object. If it is a ViewGroup, its first child and the
 * group itself are each released when they are an MBBannerView. Any other value, including null,
 * is only logged, as is any thrown error.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import com.mbridge.msdk.out.MBBannerView
import tech.jalvalor.core_sdk.core.AdManager

internal suspend fun destroyBannerAdBlock(anyDestroyBanner: Any?) {
    try {
        if (anyDestroyBanner is ViewGroup) {
            // getChildAt returns null for an empty group, which the type check below then skips.
            val child = anyDestroyBanner.getChildAt(0)
            if (child is MBBannerView) child.release()
            if (anyDestroyBanner is MBBannerView) anyDestroyBanner.release()
        } else AdManager.logSspException("anyDestroyBanner=${anyDestroyBanner}", "ssp=s5&core=1.1.6&av=1.1.6.0")
    } catch (t: Throwable) {
        AdManager.logSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
}
