/*
 * Rewarded full-screen ad handle: each instance looks up its ad unit info and holds a bid price
 * and a locally cached ad. Loading, readiness checks and showing go to FullScreenAdManager through
 * wrappers around the instance. Floor prices from sfp go into one set shared by all instances, and
 * loadAd makes no request when the price matches a recorded floor plus 0.01. Set the price with
 * sendBidPrice or sfp before loadAd, because the notices reuse that price and ad.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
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
 * Rewarded ad format.
 */
class CrackleRewardedAd @JvmOverloads constructor(
    @JvmField val context: Context,
    @JvmField val adUnitId: String? = null
) {
    @JvmField
    var listener: CrackleAdListener? = null
    @JvmField
    var rewardedListener: CrackleUserRewardListener? = null
    /**
     * Stays 0.0 until set. sendBidPrice stores the bid plus 0.01 and sfp stores the floor
     * unchanged, so whichever ran last decides the price used for loading, readiness and the win
     * notice.
     */
    @JvmField
    var price: Double = 0.0

    /**
     * Most methods refresh this through AdCacheUtils.nonExpired before use and reassign it;
     * sendWinNotice reads it without that refresh.
     */
    @JvmField
    var loadedAd: CachedAd? = null

    @JvmField
    var adUnitInfo: AdUnitInfo

    companion object {
        @JvmField
        internal val loader = RewardedAdLoader()
        /**
         * Shared by every rewarded instance. loadAd and sfp also lock the set itself, which a
         * synchronized set needs for the any() scan.
         */
        @JvmField
        val floorPrices: MutableSet<Double> =
            Collections.synchronizedSet(mutableSetOf<Double>())
        @JvmField
        val initialized = AtomicBoolean(false)

        /**
         * Both dispatch helpers forward to loader.requestAds with two zeros, an empty AdResult,
         * false and AdErrors.internalError. This one always passes false as the timer flag.
         */
        internal fun dispatchAdLoadComplete(
            context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?, ecpm: Double, onAdLoadCompleted: () -> Unit, retryAttempt: Int
        ) = loader.requestAds(
            context, adUnitInfo, adRequestId, listener, rewardListener, ecpm, false, onAdLoadCompleted,
            0, 0, AdResult(), false, AdErrors.internalError, retryAttempt
        )

        internal fun dispatchAdLoadReject(
            context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?, ecpm: Double, isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit, retryAttempt: Int
        ) = loader.requestAds(
            context, adUnitInfo, adRequestId, listener, rewardListener, ecpm, isRequestedByTimer, onAdLoadCompleted,
            0, 0, AdResult(), false, AdErrors.internalError, retryAttempt
        )
    }

    init {
        CrackleSdk.initialize(context) {}
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.R, adUnitId)
    }

    /*
    Check if an ad is ready to be displayed.
     */
    fun isReady(): Boolean {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        if (loadedAd != null) {
            return true
        }
        // FillCheckListener writes into this ref, and the ref is read as soon as queryCachedAds
        // returns. Only a report made during that call counts; otherwise the result is the default
        // false.
        val ready = Ref.BooleanRef()
        FullScreenAdManager.queryCachedAds(adUnitInfo, price, FillCheckListener(adUnitInfo, ready))
        return ready.element
    }

    /*
    Load a Rewarded ad.
     */
    fun loadAd() {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        if (loadedAd != null) {
            // A still-valid local ad is reported as loaded without a new request, with a price of
            // 0.0 unless ecpmEnabled is set.
            listener?.onAdLoaded(if (AdCacheManager.config.ecpmEnabled) loadedAd!!.bid.eCpm else 0.0)
            return
        }
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.R, adUnitId)

        // A bid price equal to a recorded floor price gets no fill.
        synchronized(floorPrices) {
            // Each floor gets the same 0.01 offset that sendBidPrice adds, so sendBidPrice(1.50)
            // stores 1.51 and this tests it against each floor plus 0.01.
            if (floorPrices.any { it + .01 == price }) {
                listener?.onAdFailedToLoad(AdsErrorFactory.noFill)
                return
            }
        }

        // The current time in milliseconds, as text, keys this request.
        val cacheKey = System.currentTimeMillis().toString()
        FullScreenAdManager.loadFullScreenAd(
            price,
            cacheKey,
            RewardedAdLoadReference(this),
            RewardedAdLoadAndReturnReference(this),
            RewardedAdResultSetter(this),
            adUnitInfo,
            listener
        )
        AdStats.recordLaunch(adUnitInfo.adUnitId)
    }

    /*
    Set the bid price; it is stored 0.01 above the given value.
     */
    fun sendBidPrice(bidPrice: Double) {
        price = bidPrice + .01
    }

    /*
    Send Loss Notice.
     */
    fun sendLossNotice(winBidPrice: Double) {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        AdNoticeSender.sendLossNotice(AdFormat.R, adUnitId ?: "", winBidPrice, loadedAd)
    }

    /*
    Send Win Notice.
     */
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(AdFormat.R, adUnitId ?: "", price, loadedAd)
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
        // No 0.01 offset is added here. loadAd's floor check rejects this price only if another
        // recorded floor lies exactly 0.01 below it.
        this.price = floorPrice
    }

    /*
    Show the Rewarded ad.
     */
    fun showAd(activity: Activity) {
        loadedAd = AdCacheUtils.nonExpired(loadedAd)
        // The refreshed ad may be null at this point; the show action wraps both the activity and
        // this instance.
        FullScreenAdManager.showFullScreenAd(
            activity,
            loadedAd,
            adUnitInfo,
            price,
            listener,
            RewardedAdLoadReference(this),
            RewardedShowAction(activity, this)
        )
    }
}
