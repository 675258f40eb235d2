/*
 * Starts a rewarded ad load and, when an interstitial unit ID is given, an interstitial load in
 * the same call, both at the same clamped bid floor. Each ad gets its own listener, and both
 * listeners share one AtomicBoolean and one AtomicInteger created here. These shared values let
 * the listeners decide which outcome reaches the caller's listener. Any exception thrown while
 * setting up or starting the loads is reported and turned into one load failure.
 */
package tech.jalvalor.levelplay

import android.content.Context
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal class LoadRewardedAdCoroutine(
    val interstitialAdUnitId: String,
    val bidFloor: Double,
    val rewardedAdUnitId: String,
    val listener: CrackleAdListener,
    val adapter: LevelPlaySsp,
    val context: Context,
    val cacheExpiry: Int,
    val placement: String,
    val onWin: () -> Unit,
    val onRevenue: (Double) -> Unit,
) {

    fun run() {
        runCatching {
            val rewardedLoaded = AtomicBoolean(false)
            // Counts the loads still pending: 2 when an interstitial unit ID is present, 1 when
            // the ID is empty.
            val remaining = AtomicInteger(if (interstitialAdUnitId.isNotEmpty()) 2 else 1)

            val rewardedConfig = LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(if (bidFloor > 0.0) bidFloor else 0.0)
                .build()
            val rewardedAd = LevelPlayRewardedAd(rewardedAdUnitId, rewardedConfig)

            // The listener is attached before loadAd is called, so it is in place for that load's
            // callbacks.
            rewardedAd.setListener(
                RewardedAdLoadListener(
                    remaining,
                    rewardedLoaded,
                    listener,
                    adapter,
                    context,
                    rewardedAd,
                    cacheExpiry,
                    placement,
                    onWin,
                    onRevenue
                )
            )
            rewardedAd.loadAd()

            // This check must match the start value of remaining, or the shared count would never
            // reach zero.
            if (interstitialAdUnitId.isNotEmpty()) {
                val intConfig = LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(if (bidFloor > 0.0) bidFloor else 0.0)
                    .build()
                val intAd = LevelPlayInterstitialAd(interstitialAdUnitId, intConfig)
                intAd.setListener(
                    InterstitialFallbackListener(
                        context,
                        adapter,
                        intAd,
                        cacheExpiry,
                        placement,
                        onWin,
                        onRevenue,
                        rewardedLoaded,
                        listener,
                        remaining
                    )
                )
                intAd.loadAd()
            }
        }.onFailure { throwable ->
            UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, throwable.stackTraceToString())
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
