/*
 * Load callback for the RewardedAd leg, which RewardedAdLoadTask always starts. A loaded ad is
 * cached in AdManager as format R with an empty cache key and gets a paid-event listener that
 * converts micros to units. It then triggers listener.onAdLoaded only if it is the first leg to
 * load. A failure decrements the shared pendingCount and is reported only if it brings the count
 * to zero while isLoaded is still false.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

internal class RewardedLoadCallback(
    private val context: Context,
    private val pendingCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val bidPrice: Double,
    private val adManagerSsp: AdManagerSsp,
    private val priority: Int,
    private val placementId: String,
    private val onPaidEvent: (Double) -> Unit
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.loadConfig(context, error.responseInfo.toString())
        val remaining = pendingCount.decrementAndGet()
        // isLoaded is checked after the decrement, so a leg that loaded earlier suppresses this
        // report; for example, when the count goes from 1 to 0 after the native leg has loaded,
        // nothing is sent.
        if (remaining == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(
                AdsError(error.code, error.message)
            )
        }
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        AdManager.loadConfig(context, rewardedAd.responseInfo.toString())
        val ad = CrackleAd(bidPrice, 0, 0)
        AdManager.cacheAd(
            context.applicationContext,
            adManagerSsp.name,
            AdFormat.R,
            rewardedAd,
            if (priority > 0) priority else 230,
            placementId,
            ad,
            ""
        )
        rewardedAd.setOnPaidEventListener { adValue ->
            onPaidEvent.invoke(adValue.valueMicros.toDouble() / 1000000)
        }
        // Even when this leg runs alone (pendingCount 1), compareAndSet still gates the call, so
        // onAdLoaded is sent at most once per task.
        if (isLoaded.compareAndSet(false, true)) {
            listener.onAdLoaded(bidPrice)
        }
    }
}
