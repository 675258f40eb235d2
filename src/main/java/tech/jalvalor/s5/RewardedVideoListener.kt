/*
 * Load-time callback for a Mintegral rewarded handler; it matches the inline listener in
 * loadRewardedAd but caches the handler under AdFormat.RI. On failure it clears the rewarded flag
 * and the handler's video cache before passing the error on. On success it caches with a fallback
 * lifetime of 230, reports the price divided by 1000 and gives the listener the undivided price.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedVideoListener(
    val handler: MBBidRewardVideoHandler,
    val listener: CrackleAdListener,
    val price: Double,
    val context: Context,
    val ssp: MintegralBiddingSsp,
    val cacheDuration: Int,
    val adType: String,
    val onRevenue: (Double) -> Unit
) : CrackleAdListener {

    override fun onAdFailedToLoad(adsError: AdsError) {
        Constants.isRewardedAdCalled.set(false)
        handler.clearVideoCache()

        listener.onAdFailedToLoad(adsError)
    }

    override fun onAdLoaded(eCpm: Double) {
        val crackleAd = CrackleAd(price, 0, 0)
        AdManager.cacheAd(
            context.applicationContext, ssp.name, AdFormat.RI, handler,
            if (cacheDuration > 0) cacheDuration else 230,
            adType,
            crackleAd,
            ""
        )
        // For example, a price of 4.0 reports 0.004.
        onRevenue.invoke(price.div(1000.0))

        listener.onAdLoaded(price)
    }

    override fun onAdClicked() {
    }

    override fun onAdDismissed() {
    }

    override fun onAdDisplayed() {
    }

    override fun onAdFailedToShow(adsError: AdsError) {
    }
}
