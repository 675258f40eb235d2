package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdsErrorFactory
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.FillCheckListener
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * RewardedInterstitial ad format.
 */
class CrackleRewardedInterstitialAd @JvmOverloads constructor(
    @JvmField val context: Context,
    @JvmField val adUnitId: String? = null
) {
    @JvmField
    var listener: CrackleAdListener? = null
    @JvmField
    var rewardedListener: CrackleUserRewardListener? = null
    @JvmField
    var price: Double = 0.0

    @JvmField
    var loadedAd: CachedAd? = null

    @JvmField
    var adUnitInfo: AdUnitInfo

    companion object {
        @JvmField
        internal val helper = SspRewardedLoader()
        /**
         * Shared by every rewarded interstitial instance, separate from the set in
         * CrackleRewardedAd.
         */
        @JvmField
        val floorPrices: MutableSet<Double> = Collections.synchronizedSet(mutableSetOf<Double>())
        @JvmField
        val initialized = AtomicBoolean(false)
    }

    init {
        CrackleSdk.initialize(context) {}
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.RI, adUnitId)
    }

    /*
    Check if an ad is ready to be displayed.
     */
    fun isReady(): Boolean {
        // Expiry is checked first, so an ad past its lifetime never reports ready.
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        if (loadedAd != null) {
            return true
        }
        // Only a value set before queryCachedAds returns can be seen by the return below.
        val ready = Ref.BooleanRef()
        FullScreenAdManager.queryCachedAds(
            adUnitInfo,
            price,
            FillCheckListener(adUnitInfo, ready)
        )
        return ready.element
    }

    /*
    Load a RewardedInterstitial ad.
     */
    fun loadAd() {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        if (loadedAd != null) {
            // A still-valid ad is reported without a new request; its eCPM is sent only when the
            // config enables it, otherwise 0.0.
            listener?.onAdLoaded(if (AdCacheManager.config.ecpmEnabled) loadedAd!!.bid.eCpm else 0.0)
            return
        }
        // Refreshed on each load instead of keeping the init-time lookup.
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.RI, adUnitId)

        // A bid price equal to a recorded floor price gets no fill.
        synchronized(floorPrices) {
            // sendBidPrice adds 0.01, so each recorded floor gets the same offset before it is
            // compared with the stored price, e.g. floor 0.50 matches stored 0.51.
            if (floorPrices.any { it + .01 == price }) {
                listener?.onAdFailedToLoad(AdsErrorFactory.noFill)
                return
            }
        }

        // Millisecond timestamp; loads started in the same millisecond share a key.
        val cacheKey = System.currentTimeMillis().toString()
        FullScreenAdManager.loadFullScreenAd(
            price,
            cacheKey,
            RewardedInterstitialAdLoadReference(this),
            LoadAndReturnRef(this),
            SetNonRewardedRef(this),
            adUnitInfo,
            listener
        )
        // Recorded after the load call returns, and only when no cached ad or floor match ended
        // the load early.
        AdStats.recordLaunch(adUnitInfo.adUnitId)
    }

    /*
    Set the bid price; it is stored 0.01 above the given value.
     */
    fun sendBidPrice(bidPrice: Double) {
        // Example: a bid of 0.50 is kept as 0.51.
        price = bidPrice + .01
    }

    /*
    Send Loss Notice.
     */
    fun sendLossNotice(winBidPrice: Double) {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        // A null ad unit id is passed as an empty string.
        AdNoticeSender.sendLossNotice(AdFormat.RI, adUnitId ?: "", winBidPrice, loadedAd)
    }

    /*
    Send Win Notice.
     */
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(AdFormat.RI, adUnitId ?: "", price, loadedAd)
    }

    /*
    Set a listener to receive updates about the ad's full screen content.
     */
    fun setListener(listener: CrackleAdListener) {
        this.listener = listener
    }

    fun setRewardedListener(listener: CrackleUserRewardListener) {
        this.rewardedListener = listener
    }

    /*
    Set a floor price.
     */
    fun sfp(floorPrice: Double) {
        synchronized(floorPrices) {
            floorPrices.add(floorPrice)
        }
        // Price takes the floor value itself, without the 0.01 offset.
        price = floorPrice
    }

    /*
    Show the RewardedInterstitial ad.
     */
    fun showAd(activity: Activity) {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        // loadedAd can be null after the expiry check.
        FullScreenAdManager.showFullScreenAd(
            activity,
            loadedAd,
            adUnitInfo,
            price,
            listener,
            RewardedInterstitialAdLoadReference(this),
            RewardedInterstitialShowLambda(activity, this)
        )
    }
}
