/*
 * Handles the result of one rewarded interstitial request, which may run in parallel with others.
 * A success caches the spot with AdManager under format RI and signals the load through the shared
 * loaded flag. A failure destroys the spot and counts down pending. A load failure is reported
 * only when that count reaches zero and nothing has loaded.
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
 * Request listener for a rewarded interstitial spot; caches the spot together with the flag `false`.
 */
internal class RewardedInterstitialRequestListenerFalse(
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
        // Every success caches its spot, even when another request has already loaded. A priority
        // of 0 or below becomes 230: for example, -5 gives 230 and 150 stays 150.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.RI,
            listOf(spot, false),
            if (requestedPriority > 0) requestedPriority else 230,
            placement,
            ad,
            ""
        )
        // compareAndSet lets only the first success among listeners sharing this flag call
        // onAdLoaded.
        if (loaded.compareAndSet(false, true)) listener.onAdLoaded(revenue)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // Destroys the spot given at construction, not the callback's argument. A success never
        // changes pending.
        spot.destroy()
        // Fail only once every parallel request has failed and none has loaded.
        val remaining = pending.decrementAndGet()
        // Example: pending starts at 3 and three failures give 2, 1 and 0, so only the third one
        // reports. It uses the error enum's ordinal as the code and its name as the message.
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
