/*
 * Turns Mintegral interstitial callbacks for one MBNewInterstitialHandler into cache and listener
 * updates. When the resource loads, it caches the handler itself through AdManager, passes a
 * scaled price to onPrice and tells the CrackleAdListener. When the resource fails, it clears the
 * shared flag and the handler's video cache before reporting. The show, close, click and campaign
 * callbacks take no action.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialLoadListener(
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val handler: MBNewInterstitialHandler,
    private val cacheSeconds: Int,
    private val cacheSource: String,
    private val onPrice: (Double) -> Unit,
    private val listener: CrackleAdListener,
) : NewInterstitialListener {

    override fun onAdShow(ids: MBridgeIds?) {
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
    }

    override fun onShowFail(ids: MBridgeIds?, message: String) {
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        // No action needed
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        // No action needed
    }

    /**
     * Readiness is signalled here rather than in onLoadCampaignSuccess. The cache entry is written
     * before the listener hears of the load, and a cacheSeconds of zero or less falls back to 230.
     */
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        val crackleAd = CrackleAd(price, 0, 0)
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.I,
            handler,
            if (cacheSeconds > 0) cacheSeconds else 230,
            cacheSource,
            crackleAd,
            ""
        )
        // Example: a price of 2500.0 reaches onPrice as 2.5, while the listener receives the
        // unscaled 2500.0.
        onPrice(price / 1000.0)
        listener.onAdLoaded(price)
    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
        // No action needed
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
        Constants.isInterstitialAdCalled.set(false)
        handler.clearVideoCache()
        // A null SDK message is reported as an empty string with code 0.
        listener.onAdFailedToLoad(AdsError(0, message ?: ""))
    }
}
