/*
 * Races up to three ad requests for one rewarded placement. A RewardedAd is always requested, an
 * AdManagerInterstitialAd only when adManagerUnitId is non-empty, and a native ad only when
 * nativeAdUnitId is non-empty, each with a request built from the same bid price and extras. Every
 * leg that loads caches its ad in AdManager as format R, but only the first one to win
 * isLoaded.compareAndSet calls listener.onAdLoaded. Each failing leg decrements the shared
 * pendingCount, and the leg that brings it to zero reports its own error only if nothing has
 * loaded.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

internal class RewardedAdLoadTask(
    private val nativeAdUnitId: String,
    private val adManagerUnitId: String,
    private val context: Context,
    private val rewardedAdUnitId: String,
    private val adManagerSsp: AdManagerSsp,
    private val bidPrice: Double,
    private val extras: Bundle,
    private val listener: CrackleAdListener,
    private val priority: Int,
    private val placementId: String,
    private val onPaidEvent: (Double) -> Unit,
    private val onImpression: () -> Unit
) {
    fun load() {
        try {
            // Set by whichever leg loads first; later successes still cache their ads but do not
            // call onAdLoaded again.
            val isLoaded = AtomicBoolean(false)
            // Number of parallel requests; failure is reported only once all of them have failed
            val pendingCount = AtomicInteger(
                if (nativeAdUnitId.isNotEmpty() && adManagerUnitId.isNotEmpty()) 3
                else if (nativeAdUnitId.isNotEmpty() || adManagerUnitId.isNotEmpty()) 2
                else 1
            )
            // The rewarded leg is started unconditionally, which is why pendingCount starts at 1
            // or more; for example, with only nativeAdUnitId set the count is 2: rewarded plus
            // native.
            RewardedAd.load(
                context,
                rewardedAdUnitId,
                adManagerSsp.buildAdManagerRequest(bidPrice, extras),
                RewardedLoadCallback(
                    context,
                    pendingCount,
                    isLoaded,
                    listener,
                    bidPrice,
                    adManagerSsp,
                    priority,
                    placementId,
                    onPaidEvent
                )
            )
            // An empty adManagerUnitId skips this leg, which matches the count computed above.
            if (adManagerUnitId.isNotEmpty()) {
                AdManagerInterstitialAd.load(
                    context,
                    adManagerUnitId,
                    adManagerSsp.buildAdManagerRequest(bidPrice, extras),
                    RewardedInterstitialFallbackCallback(
                        pendingCount,
                        isLoaded,
                        listener,
                        context,
                        bidPrice,
                        adManagerSsp,
                        priority,
                        placementId,
                        onPaidEvent
                    )
                )
            }
            if (nativeAdUnitId.isNotEmpty()) {
                val loader = AdLoader.Builder(context, nativeAdUnitId)
                    .forNativeAd {
                        it.responseInfo?.let { respInfo -> AdManager.loadConfig(context, respInfo.toString()) }
                        val ad = CrackleAd(bidPrice, 0, 0)
                        // Cached with an empty cache key and a fallback priority of 55 when
                        // priority is zero or negative, where the rewarded and interstitial legs
                        // fall back to 230.
                        AdManager.cacheAd(
                            context.applicationContext,
                            adManagerSsp.name,
                            AdFormat.R,
                            adManagerSsp.wrapNativeAd(it, context),
                            if (priority > 0) priority else 55,
                            placementId,
                            ad,
                            ""
                        )
                        it.setOnPaidEventListener { adValue ->
                            onPaidEvent.invoke(adValue.valueMicros.toDouble() / 1000000)
                        }
                        // Only the first successful leg notifies; for example, a native ad
                        // arriving after the rewarded ad is still cached but stays silent.
                        if (isLoaded.compareAndSet(false, true)) {
                            listener.onAdLoaded(bidPrice)
                        }
                    }.withAdListener(
                        RewardedAdListener(pendingCount, isLoaded, listener, context, onImpression)
                    ).withNativeAdOptions(
                        NativeAdOptions.Builder().build()
                    ).build()
                loader.loadAd(adManagerSsp.buildAdManagerRequest(bidPrice, extras))
            }
        } catch (t: Throwable) {
            // Same path as NativeAdLoadTask: the stack trace goes to AdmobVersionReporter, then
            // the listener receives the SSP's internal error.
            val stackTrace = t.stackTraceToString()
            AdmobVersionReporter.reportVersion(
                StringBuilder("ssp=s14&core=1.1.6&sv="),
                "&av=1.1.6.0",
                AdManager,
                stackTrace
            )
            listener.onAdFailedToLoad(adManagerSsp.createInternalError())
        }
    }
}
