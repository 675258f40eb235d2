/*
 * Loads native and banner-style ads for one ad unit by taking the best cached ad that beats a
 * price floor, or else by asking the SSP loader for more demand and retrying on its callback. A
 * Builder collects the callbacks and sizes. loadAd takes the unified path when a view callback is
 * set and the native path otherwise, after requestAd rejects a bid price that matches a recorded
 * floor. Each winning ad becomes loadedAd, moves from the shared cache into the pending list, and
 * is delivered on the main thread; releaseCurrentAd later either returns it to the cache or
 * destroys it. sfp, sendBidPrice and the notices set or report bidPrice, and the floor set lives
 * in the companion object, so every loader shares it.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFactory
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdUnitValidator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.adFormatFromName
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * loadAd does nothing unless nativeAdCallback is non-null. When the loader comes from the Builder,
 * adSizes is the Builder's own list, and its first entry is the format the unified path requests.
 */
class CrackleAdLoader(
    internal val context: Context,
    private val adSizes: ArrayList<AdFormat>,
    private val adUnitId: String,
    private val nativeAdCallback: ((CrackleNativeAd) -> Unit)?,
    private val adViewCallback: ((CrackleAdView) -> Unit)?,
    internal val listener: CrackleAdViewAdListener?,
) {

    /**
     * Set by destroy and cleared by loadAd. Both load methods check it at the start of every pass,
     * including the retry passes, so a destroy during an SSP round stops the loop.
     */
    private val destroyed = AtomicBoolean(false)
    private val floorPending = AtomicBoolean(true)
    /**
     * The ad this loader currently holds. It is released, either back to the cache or destroyed,
     * before a new one replaces it.
     */
    private var loadedAd: CachedAd? = null
    /**
     * A value of 0.0 means no bid or floor has been set. Only in that case do the load methods
     * apply the cached floor from floorStore.
     */
    internal var bidPrice = 0.0
    /**
     * Destroyed by releaseCurrentAd when the held ad is not a CrackleNativeAd.
     */
    internal var adView: CrackleAdView? = null

    /**
     * The flag is set before the release so that pending retries stop. The release may return a
     * still valid ad to the cache instead of destroying it, and a later loadAd clears the flag
     * again.
     */
    fun destroy() {
        destroyed.set(true)
        releaseCurrentAd()
    }

    fun loadAd() {
        try {
            destroyed.set(false)
            if (nativeAdCallback != null) {
                val capturedAdView = adViewCallback
                if (capturedAdView != null) {
                    // adSizes is not empty here when the loader was built through the Builder,
                    // because forCrackleAdView, the only setter of adViewCallback, rejects an
                    // empty size list.
                    requestAd(adSizes[0]) { sspAdUnitInfo ->
                        loadUnifiedAd(
                            nativeAdCallback,
                            capturedAdView,
                            sspAdUnitInfo,
                            CrackleAdView.nextRequestId()
                        )
                    }
                } else {
                    // The native-only path always requests AdFormat.N, whatever adSizes holds.
                    requestAd(AdFormat.N) { sspAdUnitInfo ->
                        loadNativeAd(nativeAdCallback, sspAdUnitInfo, CrackleAdView.nextRequestId())
                    }
                }
            }
        } catch (e: Throwable) {
            // The error is reported and not rethrown, and the listener gets no failure callback.
            ErrorReporter2.report(e.stackTraceToString(), "LOAD_AD_LOADER_EXCEPTION")
        }
    }

    fun sendBidPrice(bidPrice: Double) {
        floorPending.set(false)
        // Stores the bid plus 0.01 so the won ad must beat the bid it is quoted against. requestAd
        // adds the same 0.01 to each recorded floor before comparing.
        this@CrackleAdLoader.bidPrice = bidPrice + 0.01
    }

    /**
     * An absent or expired ad is released first. The loss notice then carries whatever loadedAd
     * holds after that step.
     */
    fun sendLossNotice(winBidPrice: Double) {
        if (loadedAd == null || loadedAd!!.expiryTime <= System.currentTimeMillis()) {
            releaseCurrentAd()
        }
        AdNoticeSender.sendLossNotice(adSizes[0], adUnitId, winBidPrice, loadedAd)
    }

    fun sendWinNotice() {
        // The reported price is bidPrice as stored, so it includes the extra 0.01 after
        // sendBidPrice, or it is the raw floor after sfp.
        AdNoticeSender.sendWinNotice(adSizes[0], adUnitId, this.bidPrice, loadedAd)
    }

    /**
     * Example: sfp(2.0) sets bidPrice to 2.0. requestAd compares 2.0 + 0.01 with 2.0, finds no
     * match and goes on. The load then calls findAd with 2.0, and because bidPrice is not 0.0 it
     * skips the cached floor step.
     */
    fun sfp(floorPrice: Double) {
        floorPending.set(true)
        synchronized(floorPrices) { floorPrices += floorPrice }
        bidPrice = floorPrice
    }

    /**
     * Runs the floor check, then resolves the ad unit for adSize and hands it to callback.
     * Callback runs on the calling thread before recordLaunch.
     */
    private fun requestAd(adSize: AdFormat, callback: (AdUnitInfo) -> Unit) {
        // The explicit lock is needed even though floorPrices is a synchronizedSet, because any()
        // iterates it, and iterating such a set must be done while holding its lock.
        synchronized(floorPrices) {
            // sendBidPrice added 0.01, so each floor gets the same 0.01 before the match. Example:
            // after sfp(1.5) and sendBidPrice(1.5), bidPrice is 1.51, matching 1.5 + 0.01, and the
            // request ends with noFill before any SSP work.
            if (floorPrices.any { it + 0.01 == bidPrice }) {
                listener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }
        val sspAdUnitInfo = AdCacheManager.findAdUnitInfo(adSize, adUnitId)
        callback(sspAdUnitInfo)
        AdStats.recordLaunch(sspAdUnitInfo.adUnitId)
    }

    private fun releaseCurrentAd() {
        try {
            // With nothing held, the method just returns.
            val current = loadedAd ?: run {
                loadedAd = null
                return
            }
            // Ads of type 0 or 1 are never returned to the cache. Other ads qualify only with a
            // non-empty cacheId and an unexpired expiryTime.
            if (current.adConfig.adType != 0 && current.adConfig.adType != 1
                && current.cacheId.isNotEmpty() && current.expiryTime > System.currentTimeMillis()
            ) {
                // A still valid ad goes back into the shared cache instead of being destroyed
                val restored = synchronized(AdCacheManager.pendingAds) {
                    // The iterator's remove lets the entry leave pendingAds during the loop
                    // without a ConcurrentModificationException.
                    val iterator = AdCacheManager.pendingAds.iterator()
                    var found = false
                    while (iterator.hasNext()) {
                        val pending = iterator.next()
                        if (pending.cacheId == current.cacheId) {
                            iterator.remove()
                            // The locks are taken pendingAds first, then cacheAd, and the cache is
                            // kept in EcpmSortComparator order. Sorting is skipped when the cache
                            // holds only one entry.
                            synchronized(AdCacheManager.cacheAd) {
                                AdCacheManager.cacheAd.add(pending)
                                if (AdCacheManager.cacheAd.size > 1) {
                                    AdCacheManager.cacheAd.sortWith(EcpmSortComparator())
                                }
                            }
                            found = true
                            break
                        }
                    }
                    found
                }
                // When the ad is not found in pendingAds, it falls through and is destroyed like
                // any other ad.
                if (restored) {
                    loadedAd = null
                    return
                }
            }
            // A native ad is destroyed through the SSP stored under its sspName. If the map has no
            // such SSP, nothing is destroyed, but loadedAd is still cleared.
            if (current.ad is CrackleNativeAd) {
                val ssp: SSP? = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[current.sspName] }
                ssp?.destroyNativeAd(current.ad)
            } else {
                adView?.destroy()
            }
            loadedAd = null
        } catch (e: Throwable) {
            // When an exception is thrown, loadedAd keeps its old value.
            ErrorReporter2.report(e.stackTraceToString(), "DESTROY_AD_LOADER_EXCEPTION")
        }
    }

    /**
     * Each pass tries a cached ad first. If none beats the floor and the flow is not exhausted, it
     * asks the SSP loader for demand, and that loader's callback re-enters this method with the
     * same flowType. The loop ends on a delivered ad, an exhausted flow, destroy, or an exception.
     */
    internal fun loadNativeAd(
        nativeAdCallback: (CrackleNativeAd) -> Unit,
        sspAdUnitInfo: AdUnitInfo,
        flowType: String,
    ) {
        try {
            if (destroyed.get()) return

            val allocatedAd = AdFactory.findAd(sspAdUnitInfo, bidPrice)
            // Price of the matching floor entry, reduced by the ad unit's discount
            var floor = 0.0
            // Example: a floorStore entry of 2.0 with floorDiscount 0.25 gives 2.0 × 0.75 = 1.5.
            // With no entry the floor stays 0.0.
            if (AdCacheManager.config.priceFloorEnabled && sspAdUnitInfo.useCachedFloor && bidPrice == 0.0) {
                synchronized(AdCacheManager.floorStore) {
                    val entry = AdCacheManager.floorStore.entries.firstOrNull { it.adUnitId == sspAdUnitInfo.adUnitId }
                    if (entry != null) {
                        floor = entry.price
                    }
                    floor *= 1 - sspAdUnitInfo.floorDiscount
                }
            }

            // The comparison is strict, so an ad whose eCpm equals the floor is rejected. With a
            // floor of 0.0, any ad with a positive eCpm passes.
            if (allocatedAd != null && floor < allocatedAd.bid.eCpm) {
                // When the flow is cancelled, the found ad stays in the cache and nothing is
                // delivered, but the method still returns here.
                if (!AdFillChecker.isCancelled(flowType)) {
                    releaseCurrentAd()
                    loadedAd = allocatedAd
                    // Taking the ad out of cacheAd keeps other loaders from taking it too. The
                    // pendingAds entry is what lets releaseCurrentAd put it back later.
                    synchronized(AdCacheManager.cacheAd) { AdCacheManager.cacheAd.remove(allocatedAd) }
                    if (allocatedAd.adConfig.adType != 0 && allocatedAd.adConfig.adType != 1
                        && allocatedAd.cacheId.isNotEmpty()
                    ) {
                        synchronized(AdCacheManager.pendingAds) { AdCacheManager.pendingAds.add(allocatedAd) }
                    }
                    FrequencyCapManager.recordImpression(allocatedAd.adConfig)

                    // Delivery runs later on the main thread in the process lifecycle scope. The
                    // surrounding try only covers the launch, not the coroutine body.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        NativeAdLoadCoroutine(this@CrackleAdLoader, allocatedAd, nativeAdCallback).run()
                    }

                    // The refill gets a new flow id from the current time, so it is tracked apart
                    // from this request's flow.
                    if (AdCacheManager.hasCapacity(sspAdUnitInfo)) {
                        SspAdLoader2.loadAdsWithDefaults(
                            context = context,
                            adUnitInfo = sspAdUnitInfo,
                            flowType = System.currentTimeMillis().toString(),
                            listener = listener,
                            bidPrice = bidPrice
                        )
                    }
                }
                return
            }

            // An exhausted flow ends the retry loop. The listener hears noFill only if the flow
            // was not cancelled.
            if (AdUnitValidator.isExhausted(flowType)) {
                if (!AdFillChecker.isCancelled(flowType)) {
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                }
                return
            }

            // minDemand marks this as a retry round, and its callback starts the next pass with
            // the same flowType.
            SspAdLoader2.loadAdsWithDefaults(
                context = context,
                adUnitInfo = sspAdUnitInfo,
                flowType = flowType,
                listener = listener,
                bidPrice = bidPrice,
                minDemand = true,
                callback = {
                    loadNativeAd(nativeAdCallback, sspAdUnitInfo, flowType)
                }
            )
        } catch (e: Throwable) {
            ErrorReporter2.report(e.stackTraceToString(), "LOAD_NATIVE_AD_EXCEPTION")
        }
    }

    /**
     * Works like loadNativeAd, but it looks up cached ads in the AdFormat.U() format, delivers
     * through NativeAdLoadJob with both callbacks, and refills for every entry in adSizes.
     */
    internal fun loadUnifiedAd(
        nativeAdCallback: (CrackleNativeAd) -> Unit,
        adViewCallback: (CrackleAdView) -> Unit,
        sspAdUnitInfo: AdUnitInfo,
        flowType: String,
    ) {
        try {
            if (destroyed.get()) return

            val allocatedAd = AdFactory.findAdForFormat(sspAdUnitInfo, bidPrice, AdFormat.U())
            // Price of the matching floor entry, reduced by the ad unit's discount
            var floor = 0.0
            if (AdCacheManager.config.priceFloorEnabled && sspAdUnitInfo.useCachedFloor && bidPrice == 0.0) {
                synchronized(AdCacheManager.floorStore) {
                    val entry = AdCacheManager.floorStore.entries.firstOrNull { it.adUnitId == sspAdUnitInfo.adUnitId }
                    if (entry != null) {
                        floor = entry.price
                    }
                    floor *= 1 - sspAdUnitInfo.floorDiscount
                }
            }

            if (allocatedAd != null && floor < allocatedAd.bid.eCpm) {
                if (!AdFillChecker.isCancelled(flowType)) {
                    releaseCurrentAd()
                    loadedAd = allocatedAd
                    synchronized(AdCacheManager.cacheAd) { AdCacheManager.cacheAd.remove(allocatedAd) }
                    if (allocatedAd.adConfig.adType != 0 && allocatedAd.adConfig.adType != 1
                        && allocatedAd.cacheId.isNotEmpty()
                    ) {
                        synchronized(AdCacheManager.pendingAds) { AdCacheManager.pendingAds.add(allocatedAd) }
                    }
                    FrequencyCapManager.recordImpression(allocatedAd.adConfig)

                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // The job is invoked with the coroutine's scope. Its first callback casts
                        // whatever it receives to CrackleNativeAd before passing it on.
                        NativeAdLoadJob(this@CrackleAdLoader, allocatedAd, { nativeAdCallback(it as CrackleNativeAd) }, adViewCallback)(this)
                    }

                    if (AdCacheManager.hasCapacity(sspAdUnitInfo)) {
                        SspAdLoader2.loadAdFormatsWithDefaults(
                            context = context,
                            adSizes = adSizes,
                            adUnitInfo = sspAdUnitInfo,
                            flowType = System.currentTimeMillis().toString(),
                            listener = listener,
                            bidPrice = bidPrice
                        )
                    }
                }
                return
            }

            if (AdUnitValidator.isExhausted(flowType)) {
                if (!AdFillChecker.isCancelled(flowType)) {
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                }
                return
            }

            SspAdLoader2.loadAdFormatsWithDefaults(
                context = context,
                adSizes = adSizes,
                adUnitInfo = sspAdUnitInfo,
                flowType = flowType,
                listener = listener,
                bidPrice = bidPrice,
                minDemand = true,
                callback = {
                    loadUnifiedAd(nativeAdCallback, adViewCallback, sspAdUnitInfo, flowType)
                }
            )
        } catch (e: Throwable) {
            ErrorReporter2.report(e.stackTraceToString(), "LOAD_UNIFIED_AD_EXCEPTION")
        }
    }

    /**
     * Collects the callbacks, listener and ad sizes for a loader. Only forNativeAd is required by
     * build.
     */
    class Builder {

        private val context: Context
        private val adUnitId: String
        private var nativeAdCallback: ((CrackleNativeAd) -> Unit)? = null
        private var adViewCallback: ((CrackleAdView) -> Unit)? = null
        private var listener: CrackleAdViewAdListener? = null
        private val adSizes = ArrayList<AdFormat>()

        /**
         * The one-argument constructor uses an empty adUnitId.
         */
        constructor(context: Context) : this(context, "") {}
        constructor(context: Context, adUnitId: String) {
            this.context = context
            this.adUnitId = adUnitId
        }

        fun forNativeAd(callback: (CrackleNativeAd) -> Unit): Builder {
            nativeAdCallback = callback
            return this
        }

        fun withCrackleListener(crackleAdViewAdListener: CrackleAdViewAdListener): Builder {
            listener = crackleAdViewAdListener
            return this
        }

        /**
         * Maps each AdSize to an AdFormat, sorts that batch and appends it. A second call replaces
         * the callback but adds to the sizes already stored, and each batch is sorted on its own.
         */
        fun forCrackleAdView(callback: (CrackleAdView) -> Unit, vararg adSizes: AdSize): Builder {
            if (adSizes.isEmpty()) throw IllegalArgumentException(
                context.resources.getString(R.string.banner_ad_size_txt)
            )
            this.adViewCallback = callback

            // These format names go to PlacementOrderComparator. The sorted result decides
            // adSizes[0], the format that loadAd requests on the unified path.
            val priorities = listOf(
                AdFormat.LeU.formatName,
                AdFormat.AU(0).formatName,
                AdFormat.CU(0, 0).formatName
            )
            this.adSizes.addAll(adSizes
                .map { adSize ->
                    when (adSize) {
                        AdSize.BANNER -> AdFormat.U()
                        is AdSize.BANNER.CollapsibleBanner -> AdFormat.U(adSize.position)
                        AdSize.LARGE -> AdFormat.LU()
                        is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LU(adSize.position)
                        AdSize.RECTANGLE -> AdFormat.RU
                        AdSize.LEADERBOARD -> AdFormat.LeU
                        is AdSize.ADAPTIVE -> AdFormat.AU(adSize.width)
                        is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat.AU(adSize.width, adSize.position)
                        is AdSize.CUSTOM -> when {
                            // Custom sizes that equal a standard size reuse that format. Example:
                            // 320×100 gives LU(), 300×250 gives RU, and 468×60 gives CU(468, 60).
                            adSize.width == 320 && adSize.height == 50 -> AdFormat.U()
                            adSize.width == 320 && (adSize.height == 90 || adSize.height == 100) -> AdFormat.LU()

                            adSize.width == 300 && adSize.height == 250 -> AdFormat.RU
                            adSize.width == 728 && adSize.height == 90 -> AdFormat.LeU
                            else -> AdFormat.CU(adSize.width, adSize.height)
                        }
                    }
                }
                .sortedWith(PlacementOrderComparator(priorities))
            )
            return this
        }

        fun build(): CrackleAdLoader {
            // Initialization starts before the callback check, so it runs even when build then
            // throws.
            CrackleSdk.initialize(context, ::onSdkInitialized)
            if (nativeAdCallback == null) {
                throw IllegalArgumentException(context.resources.getString(R.string.native_ad_error_txt))
            }
            // The Builder's adSizes list itself is passed in, not a copy, so later
            // forCrackleAdView calls on this Builder change the loader's sizes.
            return CrackleAdLoader(
                context = context,
                adSizes = adSizes,
                adUnitId = adUnitId,
                nativeAdCallback = nativeAdCallback,
                adViewCallback = adViewCallback,
                listener = listener
            )
        }

        private fun onSdkInitialized() = Unit
    }

    companion object {

        /**
         * Forwards to CrackleAdView.loader with a single format, taken from the ad unit's format
         * name. It adds a fresh false AtomicBoolean and an empty callback.
         */
        internal fun loadAd(
            context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdViewAdListener?,
            bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit, index: Int, maxRetries: Int,
            bidResult: AdResult, isBidding: Boolean, adsError: AdsError, bidAttemptCount: Int
        ) = CrackleAdView.loader.loadAds(
            context, listOf(adUnitInfo.format.adFormatFromName()), adUnitInfo, adRequestId, listener, bidFloor, isFirst,
            AtomicBoolean(false), onAdLoadCompleted, {}, index, maxRetries, bidResult, isBidding, adsError, bidAttemptCount
        )

        /**
         * Forwards every argument unchanged to loadAd.
         */
        internal fun loadAds(
            context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdViewAdListener?,
            bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit, index: Int, maxRetries: Int,
            bidResult: AdResult, isBidding: Boolean, adsError: AdsError, bidAttemptCount: Int
        ) = loadAd(
            context, adUnitInfo, adRequestId, listener, bidFloor, isFirst, onAdLoadCompleted, index, maxRetries,
            bidResult, isBidding, adsError, bidAttemptCount
        )

        /**
         * Fills the bidding defaults: a new AdResult, isBidding true, AdErrors.internalError and
         * an attempt count of 0.
         */
        internal fun loadAdsWithRetry(
            context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdViewAdListener?,
            bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit, index: Int, maxRetries: Int
        ) = loadAd(
            context, adUnitInfo, adRequestId, listener, bidFloor, isFirst, onAdLoadCompleted, index, maxRetries,
            AdResult(), true, AdErrors.internalError, 0
        )

        /**
         * These wrappers let companion-level callers reach the instance load methods of a given
         * loader.
         */
        internal fun loadNativeAd(loader: CrackleAdLoader, callback: (CrackleNativeAd) -> Unit, adUnitInfo: AdUnitInfo, flowType: String) =
            loader.loadNativeAd(callback, adUnitInfo, flowType)

        internal fun loadUnifiedAd(
            loader: CrackleAdLoader, nativeAdCallback: (CrackleNativeAd) -> Unit, adViewCallback: (CrackleAdView) -> Unit,
            adUnitInfo: AdUnitInfo, flowType: String
        ) = loader.loadUnifiedAd(nativeAdCallback, adViewCallback, adUnitInfo, flowType)

        /**
         * Builds an AdLoader2 callback for the native format N. It passes a fresh false
         * AtomicBoolean, an empty callback, and null as the last argument.
         */
        internal fun createAdRequest(
            sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String,
            listener: CrackleAdViewAdListener?, bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit,
            index: Int, maxRetries: Int, adCount: Int, bidResult: AdResult, isBidding: Boolean, sspSequence: String,
            bidAttemptCount: Int, startTime: Long
        ) = AdLoader2.createAdCallback(
            sspName, context, listOf(AdFormat.N), adUnitInfo, adRequestId, listener, bidFloor, isFirst, AtomicBoolean(false),
            onAdLoadCompleted, {}, index, maxRetries, adCount, bidResult, isBidding, sspSequence, bidAttemptCount,
            startTime, null
        )

        private val adRequester = SspAdLoader2()
        private val sdkReady = AtomicBoolean(false)
        private val isLoading = AtomicBoolean(false)
        /**
         * This set is shared by every loader. It is filled by sfp and read by requestAd, both of
         * which hold its lock.
         */
        private val floorPrices = Collections.synchronizedSet(mutableSetOf<Double>())
    }
}
