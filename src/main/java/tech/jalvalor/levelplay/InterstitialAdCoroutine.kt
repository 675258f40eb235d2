/*
 * Shows an already loaded LevelPlay interstitial for the LevelPlaySsp adapter, passing its
 * callbacks to a CrackleAdListener through InterstitialAdListener. If the object is not a ready
 * LevelPlayInterstitialAd, or if anything throws, the problem is logged through AdManager. The
 * caller then gets onAdFailedToShow with the adapter's default toAdsError(), so each failed
 * attempt reports exactly one failure.
 */
package tech.jalvalor.levelplay

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal fun LevelPlaySsp.runInterstitialAd(adInterstitial: Any?, activity: Activity, listener: CrackleAdListener) {
    runCatching {
        if (adInterstitial is LevelPlayInterstitialAd && adInterstitial.isAdReady()) {
            adInterstitial.setListener(
                InterstitialAdListener(
                    listener = listener,
                    adapter = this
                )
            )
            adInterstitial.showAd(activity = activity)
        } else {
            // Two flags go into the message. For example, adType=false&adReady=false means null or
            // another type, and adType=true&adReady=false means an interstitial that has not
            // finished loading.
            AdManager.logSspException(
                message = "adInterstitial?adType=${adInterstitial is LevelPlayInterstitialAd}&adReady=${adInterstitial is LevelPlayInterstitialAd && adInterstitial.isAdReady()}",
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
