/*
 * Receives the load result of the rewarded request, mirroring InterstitialAdListener and sharing
 * its attempt counter and loaded flag. Each callback moves to the main thread through the process
 * lifecycle scope. A successful load caches the rewarded ad under AdFormat.RI with the given cache
 * key, then reports revenue. The shared flag lets only the first success from either request call
 * onAdLoaded. Failures count down the shared counter, and onAdFailedToLoad fires only at zero with
 * nothing loaded.
 */
package tech.jalvalor.adloader

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.s10.RtbSsp

class RewardedAdListener(
    private val attemptCounter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: android.content.Context,
    private val adapter: RtbSsp,
    private val rewardedAd: CrackleRtbRewardedAd,
    private val expirySeconds: Int,
    private val cacheKey: String,
    private val onRevenue: (Double) -> Unit
) : CrackleRtbRewardedAdListener {

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            val cpm = adData.cpm
            val crackleAd = CrackleAd(cpm, 0, 0)
            AdManager.cacheAd(
                context.applicationContext,
                adapter.name,
                AdFormat.RI,
                rewardedAd,
                if (expirySeconds <= 0) 55 else expirySeconds,
                cacheKey,
                crackleAd,
                ""
            )

            // Revenue per impression is the cpm divided by 1000, so a cpm of 4.0 reports 0.004.
            onRevenue(cpm / 1000.0)

            // only call success if neither attempt has succeeded before
            if (loaded.compareAndSet(false, true)) {
                // compareAndSet flips the flag only once, so if the interstitial loaded first,
                // this success is still cached and reported as revenue but not announced.
                listener.onAdLoaded(cpm)
            }
        }
    }

    override fun onAdLoadFailed(error: AdError) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // only report failure after all attempts have failed
            val remaining = attemptCounter.decrementAndGet()
            // In a rewarded-only job the counter starts at 1, so the first failure reports at
            // once.
            if (remaining == 0 && !loaded.get()) {
                listener.onAdFailedToLoad(
                    tech.jalvalor.core_sdk.AdsError(
                        error.code,
                        error.message
                    )
                )
            }
        }
    }

    override fun onAdDisplayed() {}
    override fun onAdImpression() {}
    /**
     * Reward grants are not forwarded to the caller's listener.
     */
    override fun onUserRewarded(rwd: CrackleReward) {}
    override fun onAdFailedToDisplay(errMsg: String) {}
    override fun onAdClicked() {}
    override fun onAdDismissed() {}
}
