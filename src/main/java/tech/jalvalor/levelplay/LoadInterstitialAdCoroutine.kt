/*
 * Builds a LevelPlay interstitial with a bid floor, attaches an InterstitialAdListener and starts
 * the load. Any Throwable thrown while configuring, constructing or starting the load is passed
 * with its stack trace to UnityVersionReporter and then ends in one onAdFailedToLoad on the
 * caller's listener.
 */
package tech.jalvalor.levelplay

import android.content.Context

import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd

import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.InterstitialAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal class LoadInterstitialAdCoroutine(
    private val bidFloor: Double,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val cacheExpiry: Int,
    private val placementName: String,
    private val onImpression: () -> Unit,
    private val onRevenue: (Double) -> Unit
) {
    internal suspend fun invokeSuspend() {
        try {
            // A non-positive floor is sent as 0.0: -1.5 becomes 0.0, while 0.8 passes through
            // unchanged.
            val config = LevelPlayInterstitialAd.Config.Builder()
                .setBidFloor(bidFloor.takeIf { it > 0 } ?: 0.0)
                .build()

            val adObject = LevelPlayInterstitialAd(adUnitId, config)
            adObject.setListener(
                InterstitialAdListener(
                    context,
                    adapter,
                    adObject,
                    cacheExpiry,
                    placementName,
                    onImpression,
                    onRevenue,
                    listener
                )
            )
            // Loading starts only after the listener is set, so the SDK's load callbacks have a
            // receiver.
            adObject.loadAd()
        } catch (t: Throwable) {
            UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, t.stackTraceToString())
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
