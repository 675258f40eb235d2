/*
 * Loads a rewarded ad and, when an interstitial unit ID is given, an interstitial at the same
 * time, caching each one that loads under AdFormat.RI. Both listeners share rewardedLoaded and
 * remaining. The first success flips the flag and sends the only onAdLoaded. Each failure
 * decrements remaining, and only a last failure with no success sends onAdFailedToLoad. A success
 * that comes second is still cached, still registers its win callback and still reports revenue;
 * it just doesn't notify the caller again. The shared values are created inside run(), so each
 * call starts with a fresh count.
 */
package tech.jalvalor.levelplay

import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal class LoadRewardedInterstitialCoroutine(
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
            // Despite its name, this flag is set by whichever of the two listeners succeeds first.
            val rewardedLoaded = AtomicBoolean(false)
            // Holds 2 pending loads when an interstitial unit ID is given, 1 otherwise.
            val remaining = AtomicInteger(if (interstitialAdUnitId.isNotEmpty()) 2 else 1)

            val rewardedConfig = LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(if (bidFloor > 0.0) bidFloor else 0.0)
                .build()
            val rewardedAd = LevelPlayRewardedAd(rewardedAdUnitId, rewardedConfig)

            rewardedAd.setListener(
                RewardedAdListener(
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

            // Skipping the interstitial leaves remaining at 1, so a single rewarded failure ends
            // the request.
            if (interstitialAdUnitId.isNotEmpty()) {
                val intConfig = LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(if (bidFloor > 0.0) bidFloor else 0.0)
                    .build()
                val intAd = LevelPlayInterstitialAd(interstitialAdUnitId, intConfig)
                intAd.setListener(
                    InterstitialAdListener(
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

    /**
     * Handles the rewarded load result; only onAdLoaded and onAdLoadFailed do any work.
     */
    private class RewardedAdListener(
        private val remaining: AtomicInteger,
        private val rewardedLoaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val adapter: LevelPlaySsp,
        private val context: Context,
        private val rewardedAd: LevelPlayRewardedAd,
        private val cacheExpiry: Int,
        private val placement: String,
        private val onWin: () -> Unit,
        private val onRevenue: (Double) -> Unit
    ) : LevelPlayRewardedAdListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Scales revenue by 1000 to form the bid; for example, revenue 0.002 gives a bid of
            // 2.0.
            val bid = adInfo.revenue * 1000
            AdManager.cacheAd(
                context.applicationContext, adapter.name,
                AdFormat.RI, rewardedAd,
                if (cacheExpiry > 0) cacheExpiry else 230,
                placement, CrackleAd(bid, 0, 0), ""
            )
            // Keyed by auction ID, so a later load with the same ID replaces the stored callback.
            LevelPlaySsp.callbacks[adInfo.auctionId] = onWin
            onRevenue(adInfo.revenue)
            // compareAndSet lets exactly one success, from either listener, call onAdLoaded.
            // Caching and revenue reporting above still happen for both.
            if (rewardedLoaded.compareAndSet(false, true)) listener.onAdLoaded(bid)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            // A success never decrements remaining. With two loads, the first failure takes the
            // count from 2 to 1 and stays silent. The second takes it from 1 to 0 and, if nothing
            // loaded, reports this second error.
            if (remaining.decrementAndGet() == 0 && !rewardedLoaded.get())
                listener.onAdFailedToLoad(adapter.toAdsError(error))
        }

        /**
         * Display, click and reward events need no handling during loading.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
        override fun onAdClicked(adInfo: LevelPlayAdInfo) {}
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {}
        override fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    }

    /**
     * Mirrors RewardedAdListener for the interstitial and shares the same flag and counter.
     */
    private class InterstitialAdListener(
        private val context: Context,
        private val adapter: LevelPlaySsp,
        private val interstitialAd: LevelPlayInterstitialAd,
        private val cacheExpiry: Int,
        private val placement: String,
        private val onWin: () -> Unit,
        private val onRevenue: (Double) -> Unit,
        private val rewardedLoaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val remaining: AtomicInteger
    ) : LevelPlayInterstitialAdListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            val bid = adInfo.revenue * 1000
            AdManager.cacheAd(
                context.applicationContext, adapter.name,
                AdFormat.RI, interstitialAd,
                if (cacheExpiry > 0) cacheExpiry else 230,
                placement, CrackleAd(bid, 0, 0), ""
            )
            LevelPlaySsp.callbacks[adInfo.auctionId] = onWin
            onRevenue(adInfo.revenue)
            // Succeeds only if the rewarded ad has not already claimed the flag.
            if (rewardedLoaded.compareAndSet(false, true)) listener.onAdLoaded(bid)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            // Same countdown as the rewarded listener; whichever failure arrives last supplies the
            // reported error.
            if (remaining.decrementAndGet() == 0 && !rewardedLoaded.get())
                listener.onAdFailedToLoad(adapter.toAdsError(error))
        }

        /**
         * Display-time events are ignored here.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
        override fun onAdClicked(adInfo: LevelPlayAdInfo) {}
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
        override fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    }
}
