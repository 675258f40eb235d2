/*
 * Finds and destroys this SDK's banner in a view hierarchy, stopping at the first match.
 */
package tech.jalvalor.customadapter.extension

import android.view.View
import android.view.ViewGroup
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.customadapter.R

// Searches the view tree down to the given depth and destroys the first Crackle banner found
fun View.destroyBannerAd(depth: Int = 5): Boolean {
    // With the default 5, the root and five levels below it are checked; a child reached at depth
    // -1 returns false at once.
    if (depth < 0) return false
    try {
        // A mediation ad view stored in the tag is destroyed in place of the view itself.
        when (val tag = getTag(R.id.crackle_ad_view_tag)) {
            is CrackleMediationAdView -> {
                tag.destroy()
                return true
            }
        }
        if (this is CrackleAdView) {
            destroy()
            return true
        }
        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                // An error inside a child is logged within that child's call, which returns false,
                // so the search moves on to its siblings.
                if (getChildAt(i).destroyBannerAd(depth - 1)) {
                    return true
                }
            }
        }
    } catch (throwable: Throwable) {
        AdManager.logSspException(
            message = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n"),
            details = "adapter=s3&av=1.1.6.2"
        )
    }
    return false
}
