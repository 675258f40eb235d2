/*
 * Load callback for the interstitial leg of a rewarded request. On success it caches the
 * interstitial in AdManager as format R, converts paid events from micros to units and notifies
 * the listener if no other leg has already done so. On failure it decrements the shared
 * pendingCount and reports the error only when it was the last pending leg and none has loaded.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

internal class RewardedInterstitialFallbackCallback(
    private val pendingCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val bidPrice: Double,
    private val adManagerSsp: AdManagerSsp,
    private val priority: Int,
    private val placementId: String,
    private val onPaidEvent: (Double) -> Unit
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { AdManager.loadConfig(context, it.toString()) }
        // For example, with pendingCount 2 and the rewarded leg still pending, this failure leaves
        // 1 and stays silent; the rewarded leg's later failure reaches 0 and reports.
        val remaining = pendingCount.decrementAndGet()
        if (remaining == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(
                AdsError(error.code, error.message)
            )
        }
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        AdManager.loadConfig(context, interstitialAd.responseInfo.toString())
        val ad = CrackleAd(bidPrice, 0, 0)
        AdManager.cacheAd(
            context.applicationContext,
            adManagerSsp.name,
            AdFormat.R,
            interstitialAd,
            if (priority > 0) priority else 230,
            placementId,
            ad,
            ""
        )
        interstitialAd.setOnPaidEventListener {
            // Micros to units: 1,500,000 becomes 1.5.
            onPaidEvent.invoke(it.valueMicros.toDouble() / 1000000)
        }
        // The ad is cached above even when this check fails, so an ad from a losing leg still sits
        // in the cache.
        if (isLoaded.compareAndSet(false, true)) {
            listener.onAdLoaded(bidPrice)
        }
    }
}
