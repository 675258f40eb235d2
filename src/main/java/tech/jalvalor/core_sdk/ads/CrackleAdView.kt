/*
 * Shows one banner ad inside a FrameLayout and manages its load, refresh and teardown. A caller
 * sets the ad unit, the sizes, an optional bid or floor price and a listener, then calls loadAd.
 * loadAd passes through the floor-price check and registration to requestAd, which shows a cached
 * ad through AdViewLoadCoroutine or asks AdLoader2 for a network load. The network load can call
 * back into requestAd and scheduleRefresh, and scheduleRefresh posts another loadAd. The
 * companion's floor-price set and request-id counter are shared by every instance, and setAdSizes
 * must run before loadAd or either notice method.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFactory
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdUnitValidator
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.ActivityAdViewRegistry
import tech.jalvalor.core_sdk.core.AttributionTracker
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.destroyView
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class CrackleAdView : FrameLayout {

    constructor(context: Context) : super(context) { initSdk() }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initSdk() }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) { initSdk() }

    /**
     * Each constructor calls this with an empty completion callback.
     */
    private fun initSdk() {
        CrackleSdk.initialize(context) {}
    }

    /**
     * Stays empty until setAdUnit is called.
     */
    internal var adUnitId = ""
    /**
     * Stays 0.0 until sendBidPrice or sfp is called, and requestAd applies the bid floor only
     * while it is 0.0.
     */
    internal var bidPrice = 0.0
    internal var listener: CrackleAdViewAdListener? = null
    internal var ad: CachedAd? = null
    /**
     * Filled and sorted by setAdSizes, and cleared by destroy. The first entry is the only one
     * used to look up the unit info and to send notices.
     */
    internal val adFormats = mutableListOf<AdFormat>()
    internal val isRefreshEnabled = AtomicBoolean(true)
    /**
     * loadAd resets this to false, so a destroyed view can be loaded again.
     */
    private val isDestroyed = AtomicBoolean(false)
    private var refreshRunnable: Runnable? = null
    private val isFloorPrice = AtomicBoolean(true)

    fun destroy() {
        if (isDestroyed.getAndSet(true)) return
        // Cancelling first stops a queued refresh from calling loadAd, which would clear
        // isDestroyed and register the view again.
        cancelRefresh()
        ActivityAdViewRegistry.unregister(this)
        destroyAd()
        listener = null
        adFormats.clear()
    }

    /**
     * Any other ad is handed to its adapter's destroyBannerAd. A cacheType of 0 or 1, or an empty
     * uniqueId, always takes that path.
     */
    private fun destroyAd() {
        try {
            ad?.let {
                // A still valid ad that was handed out from the cache goes back into the cache instead of being destroyed
                if (it.adInfo.cacheType != 0 && it.adInfo.cacheType != 1 && it.uniqueId.isNotEmpty()
                    && it.expiry > System.currentTimeMillis()) {
                    // The cacheAd lock is taken while the pendingAds lock is held, so other code
                    // that nests these locks should keep the same order.
                    synchronized(AdCacheManager.pendingAds) {
                        val iterator = AdCacheManager.pendingAds.iterator()
                        while (iterator.hasNext()) {
                            val returnedAd = iterator.next()
                            if (returnedAd.uniqueId == it.uniqueId) {
                                iterator.remove()
                                synchronized(AdCacheManager.cacheAd) {
                                    AdCacheManager.cacheAd.add(returnedAd)
                                    // Re-sorting with EcpmSortComparator places the returned ad by
                                    // that comparator instead of leaving it at the end.
                                    if (AdCacheManager.cacheAd.size > 1) {
                                        AdCacheManager.cacheAd.sortWith(EcpmSortComparator())
                                    }
                                }
                                ad = null
                                removeAllViews()
                                // Returning here skips the adapter destroy below, so the ad object
                                // stays usable from the cache.
                                return
                            }
                        }
                    }
                }
                val listData = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[it.ssp] }
                val stringData = it.ad
                // The ad field holds a list. Its last element is the adapter object destroyed
                // here, while addAdView takes the first element as the view.
                val adObject = (stringData as? List<*>)?.lastOrNull()
                if(adObject != null) {
                    listData?.destroyBannerAd(adObject)
                    destroyView()
                }
            }
            ad = null
            removeAllViews()
        } catch (e: Throwable) {
            val stackTrace = e.stackTraceToString()
            ErrorReporter2.report(stackTrace, "DESTROY_AD_VIEW_EXCEPTION")
        }
    }

    fun loadAd() {
        isDestroyed.set(false)
        if (adFormats.isEmpty()) {
            // For example, calling loadAd before setAdSizes throws this, with the banner size
            // string resource as the message.
            throw IllegalArgumentException(context.resources.getString(R.string.banner_ad_size_txt))
        }
        synchronized(floorPrices) {
            // sendBidPrice stores the bid plus 0.01 (2.00 as 2.01), so each floor that sfp recorded
            // on any view gets the same 0.01 before the match. A match ends the load as no fill.
            if(floorPrices.any { it + 0.01 == bidPrice }) {
                listener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }
        // Registering before the request lets scheduleRefresh check
        // ActivityAdViewRegistry.isInactive for this view later.
        ActivityAdViewRegistry.register(this)
        val adUnitInfo = AdCacheManager.requestInfo(adFormats[0], adUnitId)
        // A millisecond timestamp, kept unique within the process, identifies this request for the
        // fill and finished checks.
        val requestId = nextRequestId()
        requestAd(requestId, adUnitInfo)
        // This counts the request even when requestAd returned early or failed.
        AdStats.trackRequest(adUnitInfo.adUnitId)
    }

    /**
     * Chooses between a cached ad and a network load. The network path passes a refreshAd callback
     * that calls this again with the same requestId and unit info.
     */
    internal fun requestAd(requestId: String, adUnitInfo: AdUnitInfo) {
        try {
            // A refreshAd callback that arrives after destroy ends here.
            if (isDestroyed.get()) return
            val mCachedAd = AdFactory.findCachedAd(adUnitInfo, bidPrice, AdFormat.Banner())
            var registryPrice = 0.0
            // Example: a stored bid of 2.0 with bidFloorDiscount 0.2 gives 1.6, so a cached ad
            // with eCpm 1.5 is skipped. The discount only applies when no bid or floor was set.
            if(AdCacheManager.config.bidFloorEnabled && adUnitInfo.applyBidFloor && this.bidPrice == 0.0) {
                synchronized(AdCacheManager.instance) {
                    val mBidInfo = AdCacheManager.counters.bids.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                    registryPrice = (mBidInfo?.price ?: 0.0) * (1 - adUnitInfo.bidFloorDiscount)
                }
            }
            // When no floor applies, registryPrice is 0.0, so any cached ad with eCpm above 0 is
            // used, but one with eCpm 0 is not.
            if (mCachedAd != null && registryPrice < mCachedAd.response.eCpm) {
                if (AdFillChecker.isFilled(requestId)) return
                // The previous ad is released before the new one replaces it, so it is either
                // returned to the cache or destroyed.
                destroyAd()
                ad = mCachedAd
                synchronized(AdCacheManager.cacheAd) { AdCacheManager.cacheAd.remove(mCachedAd) }
                // These cases match the ones that destroyAd never returns to the cache, so only
                // returnable ads are tracked as pending.
                if (mCachedAd.adInfo.cacheType == 0 || mCachedAd.adInfo.cacheType == 1
                    || mCachedAd.uniqueId.isEmpty()) { } else {
                    synchronized(AdCacheManager.pendingAds) {
                        AdCacheManager.pendingAds.add(mCachedAd)
                    }
                }
                // After destroy clears adFormats, no frequency cap is recorded.
                if (adFormats.isNotEmpty()) FrequencyCapManager.record(mCachedAd.adInfo)
                // The view work runs on the main dispatcher in the process lifecycle scope, not in
                // a scope tied to this view.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    AdViewLoadCoroutine(this, this@CrackleAdView, mCachedAd).load()
                }
                // The prefetch load uses a fresh timestamp as its prefix and the default
                // no-refresh arguments, so it does not reuse requestId.
                if (AdCacheManager.shouldPrefetch(adUnitInfo)) {
                    loadBanner(
                        context = context,
                        formats = adFormats.toList(),
                        adUnitInfo = adUnitInfo,
                        prefix = System.currentTimeMillis().toString(),
                        listener = listener,
                        bidPrice = bidPrice
                    )
                }
            } else {
                // A finished request that was never filled reports noFill. An unfinished one
                // starts an auto-refreshing network load.
                if (AdUnitValidator.isRequestFinished(requestId)) {
                    if (AdFillChecker.isFilled(requestId)) return
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                } else loadBanner(
                    context = context,
                    formats = adFormats.toList(),
                    adUnitInfo = adUnitInfo,
                    prefix = requestId,
                    listener = listener,
                    bidPrice = bidPrice,
                    isAutoRefresh = true,
                    isRefreshEnabled = isRefreshEnabled,
                    refreshAd = { requestAd(requestId, adUnitInfo) },
                    scheduleRefresh = { scheduleRefresh() }
                )
            }
        } catch (e: Throwable) {
            val stackTrace = e.stackTraceToString()
            ErrorReporter2.report(stackTrace, "LOAD_AD_VIEW_EXCEPTION")
        }
    }

    /**
     * The refreshInterval is in seconds, so 30 posts loadAd after 30000 ms, and 0 turns refresh
     * off.
     */
    internal fun scheduleRefresh() {
        try {
            if (adFormats.isEmpty() || ActivityAdViewRegistry.isInactive(this)) return
            val request = AdCacheManager.requestInfo(adFormats[0], adUnitId)
            if (request.refreshInterval == 0) return
            // Clearing the previous runnable keeps at most one refresh pending for this view.
            cancelRefresh()
            val mDuration = request.refreshInterval * 1000L
            // Each refresh goes through loadAd, so it gets a new request id and passes the floor
            // check again.
            refreshRunnable = Runnable { loadAd() }
            AdCacheManager.handler.postDelayed(refreshRunnable!!, mDuration)
        } catch (e: Throwable) {
            val stackTrace = e.stackTraceToString()
            ErrorReporter2.report(stackTrace, "AD_VIEW_REFRESH_AD_EXCEPTION")
        }
    }

    private fun cancelRefresh() {
        refreshRunnable?.let { AdCacheManager.handler.removeCallbacks(it) }
    }

    /**
     * As a CoroutineScope extension it needs a scope receiver, so this@CrackleAdView is used to
     * name the view itself.
     */
    fun CoroutineScope.addAdView(cacheAd: CachedAd) {
        try {
            removeAllViews()
            val adView = (cacheAd.ad as? List<*>)?.firstOrNull() as? ViewGroup
            if (adView != null) {
                val parentView = adView.parent as? ViewGroup
                // A View can only have one parent, and addView throws IllegalStateException if the
                // ad view is still attached elsewhere.
                parentView?.removeView(adView)
                // Attribution is attached only when both the config and the ad's adapter enable
                // it.
                if (AdCacheManager.config.attributionEnabled) synchronized(AdCacheManager.sspMap) {
                    val adapter = AdCacheManager.sspMap[cacheAd.ssp]
                    if (adapter?.isAdAttributionEnabled() == true)
                        AttributionTracker.attach(this@CrackleAdView, context, cacheAd.ssp)
                }
                // The ad view's existing FrameLayout params are reused; otherwise wrap_content is
                // used. Either way the ad is centred.
                val params = adView.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The gravity is set even on params that were reused from the ad view.
                params.gravity = Gravity.CENTER
                addView(adView, params)
            } else {
                // When the first list element is not a ViewGroup, the details are reported and an
                // empty FrameLayout takes the ad's place.
                val message = buildString {
                    append("Returned empty view ")
                    append("ad = ${ad}, ")
                    append("ad?.ad = ${ad?.ad}, ")
                    append("ad?.ssp = ${ad?.ssp}, ")
                    append("ad?.ad as? List<*> = ${ad?.ad as? List<*>}, ")
                    append("firstOrNull() = ${(ad?.ad as? List<*>)?.firstOrNull()}, ")
                    append("firstOrNull() is ViewGroup = ${(ad?.ad as? List<*>)?.firstOrNull() is ViewGroup}")
                    append("isAdDestroyed = $isDestroyed")
                }
                ErrorReporter2.report(message, "GET_VIEW_EXCEPTION")
                addView(FrameLayout(context))
            }
        } catch (e: Throwable) {
            val stackTrace = e.stackTraceToString()
            ErrorReporter2.report(stackTrace, "ADD_AD_VIEW_EXCEPTION")
        }
    }

    /**
     * The id is not checked, so an empty id reaches requestInfo as it is.
     */
    fun setAdUnit(adUnitId: String) { this.adUnitId = adUnitId }

    /**
     * Each call appends to adFormats rather than replacing it. The sort uses
     * PlacementOrderComparator with the leaderboard, adaptive and custom keys.
     */
    fun setAdSizes(vararg adSizes: AdSize) {

        val order = listOf(
            AdFormat.LeaderboardFormat.key,
            AdFormat.AdaptiveFormat(0).key,
            AdFormat.CustomBanner(0, 0).key
        )

        val mapped = adSizes.map { adSize ->
            when (adSize) {
                AdSize.BANNER -> AdFormat.Banner()
                is AdSize.BANNER.CollapsibleBanner -> AdFormat.Banner(adSize.position)
                AdSize.LARGE -> AdFormat.LargeBanner()
                is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LargeBanner(adSize.position)
                AdSize.RECTANGLE -> AdFormat.RectangleBanner
                AdSize.LEADERBOARD -> AdFormat.LeaderboardFormat
                is AdSize.ADAPTIVE -> AdFormat.AdaptiveFormat(adSize.width)
                is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat.AdaptiveFormat(adSize.width, adSize.position)
                is AdSize.CUSTOM -> if (adSize.width == 320 && adSize.height == 50)
                    AdFormat.Banner()
                else if (adSize.width == 320 && (adSize.height == 90 || adSize.height == 100))
                    AdFormat.LargeBanner()
                else if (adSize.width == 300 && adSize.height == 250)
                    AdFormat.RectangleBanner
                else if (adSize.width == 728 && adSize.height == 90)
                    AdFormat.LeaderboardFormat
                else AdFormat.CustomBanner(adSize.width, adSize.height)
            }
        }.sortedWith(PlacementOrderComparator(order))

        this.adFormats.addAll(mapped)
    }

    /**
     * Because the stored value is not 0.0, requestAd skips the bid floor, and this value goes to
     * findCachedAd and loadBanner.
     */
    fun sendBidPrice(bidPrice: Double) {
        isFloorPrice.set(false)
        this.bidPrice = bidPrice + 0.01
    }

    /**
     * A live ad that has not expired is kept, and only a missing or expired one is released. Like
     * sendWinNotice, this needs setAdSizes to have run, because it reads adFormats[0].
     */
    fun sendLossNotice(winBidPrice: Double) {
        val currentAd = ad
        if (currentAd == null || currentAd.expiry <= System.currentTimeMillis()) destroyAd()
        AdNoticeSender.sendLoss(adFormats[0], adUnitId, winBidPrice, ad)
    }

    /**
     * After sendBidPrice, the reported price includes the 0.01 that was added to it.
     */
    fun sendWinNotice() {
        AdNoticeSender.sendWin(adFormats[0], adUnitId, bidPrice, ad)
    }

    fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        listener = crackleAdViewAdListener
    }

    /**
     * The floor joins the companion set that every view checks. Nothing in this class removes
     * entries, so later loads here or in other views whose bid matches end as noFill.
     */
    fun sfp(floorPrice: Double) {
        isFloorPrice.set(true)
        synchronized(floorPrices) { floorPrices.add(floorPrice) }
        this.bidPrice = floorPrice
    }

    /**
     * The defaults give a load with no auto refresh, a new false flag and no-op callbacks, which
     * is how the prefetch path calls it.
     */
    private fun loadBanner(
        context: Context,
        formats: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        prefix: String,
        listener: CrackleAdViewAdListener?,
        bidPrice: Double,
        isAutoRefresh: Boolean = false,
        isRefreshEnabled: AtomicBoolean = AtomicBoolean(false),
        refreshAd: () -> Unit = {},
        scheduleRefresh: () -> Unit = {}
    ) = AdLoader2.loadAdWithDefaults(
        context, formats, adUnitInfo, prefix, listener, bidPrice, isAutoRefresh, isRefreshEnabled, refreshAd, scheduleRefresh
    )

    companion object {
        internal val sdkInitialized = AtomicBoolean(false)
        internal val loader = AdLoader2()
        // This set is shared by every instance and is only added to by sfp.
        private val floorPrices = Collections.synchronizedSet(mutableSetOf<Double>())
        private var lastRequestTime = 0L

        @Synchronized
        internal fun nextRequestId(): String {
            // Example: two calls within the same millisecond 1000 return 1000, then 1001. If the
            // clock goes backwards, the value still rises by one.
            lastRequestTime = maxOf(lastRequestTime + 1, System.currentTimeMillis())
            return lastRequestTime.toString()
        }
    }
}
