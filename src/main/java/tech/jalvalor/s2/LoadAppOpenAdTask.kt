/*
 * Loads an app-open ad through LevelPlay's interstitial API. It builds a config with a bid floor
 * and creates the ad. It then attaches an AppOpenAdListener, which caches the result under the
 * AppOpen format, and starts the load. Any throwable while building, attaching or loading is
 * logged and reported to the listener as a load failure.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun loadAppOpenAdTask(
    revenueFloor: Double,
    adUnitId: String,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp,
    context: Context,
    timeout: Int,
    placement: String,
    callback: () -> Unit,
    onRevenue: (Double) -> Unit
) {
    try {
        val levelPlayConfig = LevelPlayInterstitialAd
            .Config
            .Builder()
            .setBidFloor(
                when (revenueFloor > 0) {
                    true -> {
                        revenueFloor
                    }
                    else -> {
                        0.0
                    }
                }
            ).build()
        val ad = LevelPlayInterstitialAd(
            adUnitId = adUnitId,
            config = levelPlayConfig
        )
        ad.setListener(
            AppOpenAdListener(
                context = context,
                ad = ad,
                adapter = adapter,
                timeout = timeout,
                placement = placement,
                callback = callback,
                onRevenue = onRevenue,
                listener = listener
            )
        )
        ad.loadAd()
    } catch (t: Throwable) {
        AdManager.logSspException(
            t.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
        // Here toAdsError is called without a LevelPlay error, unlike in the listeners.
        listener.onAdFailedToLoad(
            adapter.toAdsError()
        )
    }
}
