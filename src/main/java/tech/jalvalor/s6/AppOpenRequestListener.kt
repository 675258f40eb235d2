/*
 * Turns the result of an Inneractive app-open ad request into core SDK calls. On failure it
 * destroys the spot and reports the SDK error. On success it caches the spot under the app-open
 * format and reports the bid price. The spot given to the constructor is the one destroyed or
 * cached, not the spot passed to each callback.
 */
package tech.jalvalor.s6

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenRequestListener(
    private val price: Double,
    private val context: Context,
    private val adapter: FyberSsp,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val placementId: String,
    private val listener: CrackleAdListener
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        spot.destroy()
        // The error is built from the enum constant's ordinal and its name, so its code follows
        // the order of constants in InneractiveErrorCode.
        listener.onAdFailedToLoad(
            AdsError(
                inneractiveErrorCode.ordinal,
                inneractiveErrorCode.name
            )
        )
    }

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Width and height are passed as 0 by 0; only the banner path measures a view.
        val crackleAd = CrackleAd(price, 0, 0)
        // A ttl of zero or less falls back to 230; for example, ttl = -1 caches with 230 and ttl =
        // 60 keeps 60. The cache key is an empty string.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.AO,
            spot,
            if (ttl > 0) ttl else 230,
            placementId,
            crackleAd,
            ""
        )
        // This runs only after cacheAd returns, so the ad is already cached when the listener
        // hears of the load.
        listener.onAdLoaded(price)
    }
}
