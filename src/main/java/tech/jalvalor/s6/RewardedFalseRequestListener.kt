/*
 * Handles one of several parallel rewarded ad requests that share an AtomicBoolean and an
 * AtomicInteger. Each failure destroys its spot and counts down the integer. Each success caches
 * its spot paired with false. The core listener hears at most one load, from the first success. It
 * hears a failure only when the count reaches zero while no request has loaded.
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

class RewardedFalseRequestListener(
    private val price: Double,
    private val context: Context,
    private val adapter: FyberSsp,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val placementId: String,
    private val started: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val remaining: AtomicInteger
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // The spot is destroyed on every failure, even ones that do not report.
        spot.destroy()
        // Report a failure only once every parallel request failed and none loaded
        if (remaining.decrementAndGet() == 0 && !started.get()) {
            // The error passed is the one from whichever request brought the count to zero.
            listener.onAdFailedToLoad(
                AdsError(
                    inneractiveErrorCode.ordinal,
                    inneractiveErrorCode.name
                )
            )
        }
    }

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Width and height are passed as 0 by 0.
        val crackleAd = CrackleAd(price, 0, 0)
        // Every success is cached, even after another request has already reported the load. The
        // value is a list of the spot and false. A ttl of zero or less falls back to 230.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.R,
            listOf(spot, false),
            if (ttl > 0) ttl else 230,
            placementId,
            crackleAd,
            ""
        )
        // Only the first successful request notifies the listener
        if (started.compareAndSet(false, true)) {
            // Only the caller that flips the flag from false to true reaches here; a second
            // success finds it already true and stays silent.
            listener.onAdLoaded(price)
        }
    }

}
