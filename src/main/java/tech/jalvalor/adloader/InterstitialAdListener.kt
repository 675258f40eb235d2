/*
 * Receives the load result of one interstitial request that runs alongside a rewarded request.
 * Each callback moves to the main thread through the process lifecycle scope, so updates from both
 * listeners run there one at a time. Every success caches the ad and reports revenue, but only the
 * first success across both requests reaches onAdLoaded. Each failure counts down the shared
 * counter, and only the last one, with nothing loaded, reaches onAdFailedToLoad.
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
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.s10.RtbSsp

/**
 * attemptCounter and loaded are the same instances given to the paired RewardedAdListener, which
 * is how the two requests settle on one outcome.
 */
class InterstitialAdListener (
    private val attemptCounter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: android.content.Context,
    private val adapter: RtbSsp,
    private val interstitialAd: CrackleRtbInterstitialAd,
    private val expirySeconds: Int,
    private val cacheKey: String,
    private val onRevenue: (Double) -> Unit
) : CrackleRtbInterstitialAdListener {
    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            val cpm = adData.cpm
            val crackleAd = CrackleAd(cpm, 0, 0)
            AdManager.cacheAd(
                context.applicationContext,
                adapter.name,
                AdFormat.RI,
                interstitialAd,
                if (expirySeconds <= 0) 55 else expirySeconds,
                cacheKey,
                crackleAd,
                ""
            )

            // Revenue is reported for each success, so it runs twice if both requests load; a cpm
            // of 2.5 gives 0.0025.
            onRevenue(cpm / 1000.0)

            // only call success if neither attempt has succeeded before
            if (loaded.compareAndSet(false, true)) {
                listener.onAdLoaded(cpm)
            }
        }
    }

    override fun onAdLoadFailed(error: AdError) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // only report failure after all attempts have failed
            val remaining = attemptCounter.decrementAndGet()
            // With two attempts, the first failure leaves 1 and stays silent; the second leaves 0
            // and reports unless either request loaded.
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

    /**
     * Display, impression, click and dismiss events are ignored here.
     */
    override fun onAdDisplayed() {}
    override fun onAdImpression() {}
    override fun onAdFailedToDisplay(errMsg: String) {}
    override fun onAdClicked() {}
    override fun onAdDismissed() {}
}
