/*
 * Handles the outcome of one rewarded interstitial request, which may be one of several parallel
 * requests. A success stores the spot in AdManager's cache under format RI, and the shared loaded
 * flag lets only one load be announced. A failure destroys the spot and decrements the shared
 * pending count. The load failure goes out once that count hits zero with no load recorded.
 */
package tech.jalvalor.s6

import android.content.Context

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Request listener for a rewarded interstitial spot; caches the spot together with the flag `true`.
 */
internal class RewardedInterstitialRequestListenerTrue(
    private val revenue: Double,
    private val context: Context,
    private val adapter: FyberSsp,
    private val spot: InneractiveAdSpot,
    private val requestedPriority: Int,
    private val placement: String,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val pending: AtomicInteger
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        val ad = CrackleAd(revenue, 0, 0)
        // Each success is cached, even after an earlier load. requestedPriority 0 or below falls
        // back to 230: 0 gives 230 and 90 stays 90.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.RI,
            listOf(spot, true),
            if (requestedPriority > 0) requestedPriority else 230,
            placement,
            ad,
            ""
        )
        // Only the listener that first flips loaded from false to true calls onAdLoaded.
        if (loaded.compareAndSet(false, true)) listener.onAdLoaded(revenue)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // Destroys the spot held since construction. Successes never decrement pending.
        spot.destroy()
        // Fail only once every parallel request has failed and none has loaded.
        val remaining = pending.decrementAndGet()
        // Example: pending starts at 2 and the first failure leaves 1, so it stays silent. The
        // second failure leaves 0 and reports, but only if loaded is still false.
        if (remaining == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                AdsError(
                    inneractiveErrorCode.ordinal,
                    inneractiveErrorCode.name
                )
            )
        }
    }
}
