/*
 * Destroys a banner if it is an Inneractive ad spot. Any other value, and anything thrown while
 * destroying, is logged to the core SDK instead of propagating.
 */
package tech.jalvalor.s6

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import tech.jalvalor.core_sdk.core.AdManager

fun destroyBanner(banner: Any?) {
    try {
        if (banner is InneractiveAdSpot) {
            banner.destroy()
        } else {
            // Non-spot values, null included, are logged with their string form.
            AdManager.logSspException("anyDestroyBanner=$banner", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
        }
    } catch (e: Throwable) {
        AdManager.logSspException(e.stackTraceToString(), "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    }
}
