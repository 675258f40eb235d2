/*
 * Requests a rewarded ad and, when an interstitial unit id is given, an interstitial ad too, both
 * at the same floor price. Whichever loads is cached through AdManager under the same format. Both
 * loads share a ready flag and a pending counter. The first success reports onAdLoaded once, and
 * failure is reported only after every started load has failed with none succeeding. An exception
 * during setup is logged and reported as an internal error.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

internal fun loadRewardedAdRoutine(
    interstitialUnitId: String,
    rewardedUnitId: String,
    context: Context,
    floorPrice: Double,
    listener: CrackleAdListener,
    adapter: RtbSsp,
    priority: Int,
    placement: String,
    onPrice: (Double) -> Unit
) {
    try {
        // Set by the first success so onAdLoaded fires at most once; the failure checks also read
        // it.
        val ready = AtomicBoolean(false)
        // Loads still running; the failure is reported only once all of them have failed
        val pending = AtomicInteger(if (interstitialUnitId.isNotEmpty()) 2 else 1)
        // Example: "DefaultRewardedVideo" in package com.example becomes
        // "DefaultRewardedVideo_com.example"; any other id is used unchanged.
        val id = if (rewardedUnitId == "DefaultRewardedVideo") {
            rewardedUnitId + "_${context.packageName}"
        } else rewardedUnitId
        val ad = CrackleRtbRewardedAd(id)
        ad.listener = object : CrackleRtbRewardedAdListener {
            override fun onAdLoadSucceeded(screen: AdDataFullScreen) {
                // Callback work runs on the main thread in the process-wide lifecycle scope, not
                // tied to any activity.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    val price = screen.cpm
                    val adAm = CrackleAd(price, 0, 0)
                    // A priority of 0 or below falls back to 55.
                    AdManager.cacheAd(context.applicationContext, adapter.name, AdFormat.R, ad, priority.takeIf { it > 0 } ?: 55, placement, adAm, "")
                    // onPrice gets the cpm divided by 1000, so a cpm of 2.5 gives 0.0025, while
                    // onAdLoaded gets the raw cpm.
                    onPrice.invoke(price / 1000.0)
                    // A second ad that loads later is still cached and priced, but it is not
                    // reported.
                    if (ready.compareAndSet(false, true)) { listener.onAdLoaded(price) }
                }
            }

            override fun onAdLoadFailed(error: AdError) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    // This load shares the counter and flag with the interstitial load.
                    rewardedInterstitialLoadFailed(pending, ready, listener, error)
                }
            }

            override fun onAdDisplayed() {}
            override fun onAdImpression() {}
            override fun onAdFailedToDisplay(errMsg: String) {}
            override fun onAdDismissed() {}
            override fun onAdClicked() {}
            override fun onUserRewarded(rwd: CrackleReward) {}
        }
        ad.load(context, floorPrice)

        // With no interstitial unit id, pending starts at 1, so the rewarded failure alone ends
        // the request.
        if (interstitialUnitId.isNotEmpty()) {
            val ads = CrackleRtbInterstitialAd(interstitialUnitId)
            ads.listener = object : CrackleRtbInterstitialAdListener {
                override fun onAdLoadSucceeded(screen: AdDataFullScreen) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        val price = screen.cpm
                        val adAm = CrackleAd(price, 0, 0)
                        AdManager.cacheAd(context.applicationContext, adapter.name, AdFormat.R, ads, priority.takeIf { it > 0 } ?: 55, placement, adAm, "")
                        onPrice.invoke(price / 1000.0)
                        if (ready.compareAndSet(false, true)) { listener.onAdLoaded(price) }
                    }
                }

                override fun onAdLoadFailed(error: AdError) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // With both loads started, the first failure drops pending to 1 and stays
                        // silent. The second drops it to 0 and reports its own error unless an ad
                        // has already loaded.
                        if (pending.decrementAndGet() == 0 && !ready.get()) {
                            listener.onAdFailedToLoad(AdsError(error.code, error.message))
                        }
                    }
                }

                override fun onAdDisplayed() {}
                override fun onAdImpression() {}
                override fun onAdFailedToDisplay(errMsg: String) {}
                override fun onAdDismissed() {}
                override fun onAdClicked() {}
            }
            ads.load(context, floorPrice)
        }
    } catch (t: Throwable) {
        AdManager.logSspException(t.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        // The caller still gets a failure callback when setup throws.
        listener.onAdFailedToLoad(adapter.createInternalError())
    }
}
