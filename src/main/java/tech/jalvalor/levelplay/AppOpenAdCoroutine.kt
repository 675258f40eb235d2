/*
 * Shows an already loaded LevelPlay interstitial as an app-open ad for the LevelPlaySsp adapter,
 * passing its callbacks to a CrackleAdListener through AppOpenAdListener. The object must be a
 * LevelPlayInterstitialAd that reports isAdReady(). Otherwise, or if any step throws, the problem
 * is logged through AdManager and onAdFailedToShow is called with the adapter's default
 * toAdsError().
 */
package tech.jalvalor.levelplay

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal fun LevelPlaySsp.runAppOpenAd(adAppOpen: Any?, activity: Activity, listener: CrackleAdListener) {
    runCatching {
        if (adAppOpen is LevelPlayInterstitialAd && adAppOpen.isAdReady()) {
            // The listener is set before showAd so that display, click and close callbacks from
            // this show reach the caller.
            adAppOpen.setListener(
                AppOpenAdListener(
                    listener = listener,
                    adapter = this
                )
            )
            adAppOpen.showAd(activity = activity)
        } else {
            // Null and objects of any other type also end up here, and the message then holds
            // their string form.
            AdManager.logSspException(
                message = "adAppOpen=$adAppOpen",
                details = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
            listener.onAdFailedToShow(
                adsError = toAdsError()
            )
        }
    }.getOrElse { error ->
        AdManager.logSspException(
            message = error.stackTraceToString(),
            details = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
        listener.onAdFailedToShow(
            adsError = toAdsError()
        )
    }
}
