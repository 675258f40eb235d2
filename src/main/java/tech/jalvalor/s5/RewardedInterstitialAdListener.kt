/*
 * Handles loads the same way RewardedAdListener does, but caches the handler under AdFormat.RI. A
 * failure resets Constants.isRewardedAdCalled, the same flag the plain rewarded path uses, and
 * clears the video cache before forwarding. Display, click, dismiss and show-failure events do
 * nothing.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 class RewardedInterstitialAdListener(private val handler: MBRewardVideoHandler, private val listener:CrackleAdListener, private val cpm: Double, private val context: Context, private val adapter:MintegralSsp, private val priority:Int, private val placementId:String,private val onPriceUsd:(Double) -> Unit) : CrackleAdListener {
        override fun onAdClicked() {}

        override fun onAdDisplayed() { }

        override fun onAdDismissed() { }

        override fun onAdFailedToLoad(adsError: AdsError) {
            Constants.isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdFailedToShow(adsError: AdsError) { }

        override fun onAdLoaded(eCpm: Double) {
            val crackleAd = CrackleAd(cpm, 0, 0)
            // Caching uses the constructor cpm, and a priority of zero or less becomes 230.
            AdManager.cacheAd(context.applicationContext, adapter.name, AdFormat.RI, handler, if(priority > 0) priority else 230, placementId, crackleAd, "")
            // Example: a cpm of 4.0 reports 0.004.
            onPriceUsd(cpm/1000)
            listener.onAdLoaded(cpm)
        }
    }
