/*
 * Tears down an ad container by destroying an AdManagerAdView or NativeAdView found as the
 * container's first child or as the container itself. Null or non-ViewGroup input does nothing.
 * Any throw is caught, and its stack trace is passed to AdmobVersionReporter without being
 * rethrown.
 */
package tech.jalvalor.adnetwork

import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import tech.jalvalor.core_sdk.core.AdManager

internal fun destroyBannerAd(ad: Any?) {
    try {
        if (ad is ViewGroup) {
            val adView = ad.getChildAt(0)
            if (adView is AdManagerAdView) adView.destroy()
            if (adView is NativeAdView) adView.destroy()
            if (ad is AdManagerAdView) ad.destroy()
            if (ad is NativeAdView) ad.destroy()
        }
    } catch (e: Throwable) {
        AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString())
    }
}
