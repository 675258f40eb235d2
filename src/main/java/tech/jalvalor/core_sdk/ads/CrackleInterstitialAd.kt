/*
 * Public interstitial handle. Each instance keeps a bid price, the last cached ad it loaded and a
 * listener, and uses FullScreenAdManager to load and show ads. loadAd first answers from a
 * non-expired cached ad. Next it rejects a bid that matches a recorded floor. Otherwise it starts
 * a load chain in which loadFromCache and loadAndReturn reach each other through lambdas. Listener
 * calls go through adListener?, so events raised before setListener are not delivered. The
 * companion holds state shared by every instance (the floor set, the shown count and the dismiss
 * callback) and a group of static forwarders into SspAdLoader.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdUnitValidator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.FillCheckListener
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.core.nonExpired
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleInterstitialAd(
    @JvmField val context: Context,
    private val adUnitId: String?,
) {
    /**
     * Price sent with loads and notices. sendBidPrice stores the given value plus 0.01, while sfp
     * stores the floor unchanged.
     */
    internal var bidPrice = 0.0
    /**
     * The last ad handed back through loadFromCache's setter lambda. loadAd, isReady, showAd and
     * sendLossNotice replace it with loadedAd.nonExpired before they use it.
     */
    internal var loadedAd: CachedAd? = null
    internal var adListener: CrackleAdListener? = null

    /**
     * Kotlin runs initialisers in declaration order. This block therefore runs after the three
     * fields above and before adUnitInfo, so CrackleSdk.initialize is called before the first
     * findAdUnitInfo lookup. Its completion callback is empty.
     */
    init {
        CrackleSdk.initialize(context) {}
    }

    /**
     * Resolved here and resolved again by every loadAd call that gets past the cached-ad check, so
     * a later load can get a different result from the one made at construction.
     */
    internal var adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.I, adUnitId)

    /**
     * With no ad unit id, null goes to findAdUnitInfo and the notices send an empty id through
     * orEmpty.
     */
    constructor(context: Context) : this(context, null)

    fun loadAd() {
        loadedAd = loadedAd.nonExpired

        // A cached ad ends the call here, and no request is made. The listener hears onAdLoaded
        // with the response eCpm when AdCacheManager.config.z is set, and 0.0 otherwise.
        val cachedAd = loadedAd
        if (cachedAd != null) {
            adListener?.onAdLoaded(if (AdCacheManager.config.z) cachedAd.adResponse.eCpm else 0.0)
            return
        }

        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.I, adUnitId)

        // floorPrices is shared by all instances. Example: sfp(1.5) records 1.5, then
        // sendBidPrice(1.5) sets bidPrice to 1.5 + 0.01. Here 1.5 + 0.01 is computed the same way
        // and equals it, so noFill is reported and nothing loads. A price set only by sfp(1.5)
        // leaves bidPrice at 1.5, which is not 1.5 + 0.01, so that floor alone does not block.
        synchronized(floorPrices) {
            if (floorPrices.any { it + 0.01 == bidPrice }) {
                adListener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }

        // The current time in milliseconds becomes the request id. The launch is recorded after
        // the load has been started.
        loadFromCache(System.currentTimeMillis().toString())
        AdStats.recordLaunch(adUnitInfo.b)
    }

    /**
     * Gives FullScreenAdManager three lambdas. The first is a fresh load with a new timestamp id
     * and the current bidPrice. The second handles a follow-up id by calling loadAndReturn. The
     * third stores the delivered ad in loadedAd. FullScreenAdManager decides which of them runs
     * and when.
     */
    private fun loadFromCache(requestId: String) {
        FullScreenAdManager.loadFullScreenAd(
            bidPrice,
            requestId,
            { loadAdWithDefaults(context, adUnitInfo, System.currentTimeMillis().toString(), adListener, bidPrice) },
            { nextId -> loadAndReturn(nextId) },
            { loadedAd = it },
            adUnitInfo,
            adListener
        )
    }

    /**
     * When AdUnitValidator.isValid accepts the id, no load is made, and noFill is reported only if
     * AdFillChecker.hasFill is false. Otherwise a load runs with the flag set to true and a
     * callback that re-enters loadFromCache with the same id, so the two methods can alternate.
     */
    private fun loadAndReturn(requestId: String) {
        if (AdUnitValidator.isValid(requestId)) {
            if (!AdFillChecker.hasFill(requestId)) adListener?.onAdFailedToLoad(AdErrors.noFill)
        } else {
            loadAdWithDefaults(context, adUnitInfo, requestId, adListener, bidPrice, true, { loadFromCache(requestId) })
        }
    }

    /**
     * The 0.01 added here is the offset that the floor check in loadAd looks for.
     */
    fun sendBidPrice(bidPrice: Double) {
        this.bidPrice = bidPrice + 0.01
    }

    fun sendLossNotice(winBidPrice: Double) {
        // The refreshed value, which may be null, is sent with the loss notice.
        loadedAd = loadedAd.nonExpired
        AdNoticeSender.sendLossNotice(AdFormat.I, adUnitId.orEmpty(), winBidPrice, loadedAd)
    }

    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(AdFormat.I, adUnitId.orEmpty(), bidPrice, loadedAd)
    }

    fun setListener(listener: CrackleAdListener) {
        this.adListener = listener
    }

    val isReady: Boolean
        get() {
            loadedAd = loadedAd.nonExpired
            if (loadedAd != null) return true
            val ready = Ref.BooleanRef()
            FullScreenAdManager.queryCachedAds(adUnitInfo, bidPrice, FillCheckListener(adUnitInfo, ready))
            return ready.element
        }

    /**
     * Records the floor in the shared set, where later loadAd checks on any instance will see it.
     * The floor also becomes this instance's bidPrice, without the 0.01 offset.
     */
    fun sfp(floorPrice: Double) {
        synchronized(floorPrices) {
            floorPrices.add(floorPrice)
        }
        this.bidPrice = floorPrice
    }

    /**
     * loadedAd may be null when passed. The reload lambda calls loadAd on this instance, and
     * InterstitialShowCallback receives the activity and this instance.
     */
    fun showAd(activity: Activity) {
        loadedAd = loadedAd.nonExpired
        FullScreenAdManager.showFullScreenAd(
            activity,
            loadedAd,
            adUnitInfo,
            bidPrice,
            adListener,
            { loadAd() },
            InterstitialShowCallback(activity, this)
        )
    }

    companion object {
        internal val initialized = AtomicBoolean(false)

        /**
         * Holds the floors from every instance. loadAd and sfp read and write it inside
         * synchronized blocks on the set itself.
         */
        private val floorPrices = Collections.synchronizedSet(mutableSetOf<Double>())

        /**
         * Shared by every instance and marked volatile, so a write made on one thread is visible
         * to reads on others.
         */
        @Volatile
        var shownCount = 0

        /**
         * Starts as a no-op Runnable, so it can be run before anything else has been assigned.
         */
        @Volatile
        var dismissCallback = Runnable {}

        /**
         * Forwards only the five basic arguments to SspAdLoader.loadAdWithDefaults.
         */
        fun loadAd(context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double) =
            SspAdLoader.loadAdWithDefaults(context, adUnit, reqId, listener, floor)

        /**
         * startParallelLoad and onSspTimeout forward the same arguments to
         * SspAdLoader.handleSspTimeout. In the same way, loadNextAd and tryLoadSsp both reach
         * SspAdLoader.tryLoadSsp, and handleLoadError and loadAds both reach SspAdLoader.loadAds.
         */
        fun startParallelLoad(
            returned: AtomicBoolean, sspName: String, context: Context, adUnit: AdUnitInfo, reqId: String,
            listener: CrackleAdListener?, floor: Double, isFirst: Boolean, callback: () -> Unit, index: Int, total: Int,
            sspCount: Int, bid: AdResult, showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.handleSspTimeout(returned, sspName, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)

        fun onSspTimeout(
            returned: AtomicBoolean, sspName: String, context: Context, adUnit: AdUnitInfo, reqId: String,
            listener: CrackleAdListener?, floor: Double, isFirst: Boolean, callback: () -> Unit, index: Int, total: Int,
            sspCount: Int, bid: AdResult, showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.handleSspTimeout(returned, sspName, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)

        fun onDelayedLoad(
            reqId: String, returned: AtomicBoolean, context: Context, adUnit: AdUnitInfo, listener: CrackleAdListener?,
            floor: Double, isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, bid: AdResult,
            showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.handleDelayedLoad(reqId, returned, context, adUnit, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)

        fun loadNextAd(
            context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, price: Double, bid: AdResult,
            showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.tryLoadSsp(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)

        fun tryLoadSsp(
            context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, price: Double, bid: AdResult,
            showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.tryLoadSsp(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)

        fun loadFallbackAd(
            context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, price: Double, bid: AdResult,
            showLoading: Boolean, sequence: String, timeout: Int, override: AdSettings?
        ) = SspAdLoader.loadWithFallback(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)

        fun handleLoadError(
            context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, retry: Int, fillRate: Int, bid: AdResult, showLoading: Boolean,
            error: AdsError, timeout: Int
        ) = SspAdLoader.loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, retry, fillRate, bid, showLoading, error, timeout)

        fun loadAds(
            context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, retry: Int, fillRate: Int, bid: AdResult, showLoading: Boolean,
            error: AdsError, timeout: Int
        ) = SspAdLoader.loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, retry, fillRate, bid, showLoading, error, timeout)

        /**
         * Defaults are evaluated on each call, so every call made without reqId gets the current
         * time in milliseconds as its id.
         */
        fun loadAdWithDefaults(
            context: Context, adUnit: AdUnitInfo, reqId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null, floor: Double = 0.0, isFirst: Boolean = false, callback: () -> Unit = {}, retry: Int = 0
        ) = SspAdLoader.loadAdWithDefaults(context, adUnit, reqId, listener, floor, isFirst, callback, retry)

        fun createShowRequest(
            sspName: String, context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, bid: AdResult, showLoading: Boolean,
            sequence: String, timeout: Int, start: Long, override: AdSettings?, autoTimeout: Boolean
        ) = SspAdLoader.createAdRequest(sspName, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, start, override, autoTimeout)

        fun loadSspAppOpenAd(
            ssp: SSP, context: Context, adUnit: AdUnitInfo, reqId: String, listener: CrackleAdListener?, floor: Double,
            isFirst: Boolean, callback: () -> Unit, index: Int, total: Int, sspCount: Int, showLoading: Boolean, sequence: String,
            timeout: Int, override: AdSettings?, adId: String, price: Double, bid: AdResult, startCooldown: Boolean
        ) = SspAdLoader.loadSspAppOpenAd(ssp, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, showLoading, sequence, timeout, override, adId, price, bid, startCooldown)
    }
}
