/*
 * Turns MBRewardVideoHandler load results into calls on the caller's CrackleAdListener. A load
 * caches the handler with AdManager and forwards the price. A failure resets the rewarded flag and
 * clears the video cache first. Display, click, dismiss and show-failure events do nothing.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 class RewardedAdListener(private val handler: MBRewardVideoHandler, private val listener:CrackleAdListener, private val cpm: Double, private val context: Context, private val adapter:MintegralSsp, private val priority:Int, private val placementId:String, private val onPriceUsd:(Double) -> Unit): CrackleAdListener {
        override fun onAdClicked() { }

        override fun onAdDisplayed() { }

        override fun onAdDismissed() { }

        override fun onAdFailedToLoad(adsError: AdsError) {
            Constants.isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdFailedToShow(adsError: AdsError) { }

        override fun onAdLoaded(eCpm: Double) {
            // The cpm given at construction is used, not the eCpm argument.
            val crackleAd = CrackleAd(cpm, 0, 0)
            // A priority of zero or less falls back to 230.
            AdManager.cacheAd(context.applicationContext, adapter.name, AdFormat.R, handler, if(priority > 0) priority else 230, placementId, crackleAd, "")
            // Example: a cpm of 2.5 reports 0.0025.
            onPriceUsd(cpm/1000)
            listener.onAdLoaded(cpm)
        }
    }
