/*
 * Gathers helpers for bidding, show handling and settings sync. BidManager first reuses the best
 * valid cached in-app bid. Otherwise it asks every given network for a bid, and each response goes
 * to a BidCollector that shares one result list and one pending counter. dispatch ends a round by
 * setting that counter to -1. AdFillChecker and AdUnitValidator each keep a map that answers once
 * per request id whether it was seen before, pruned by ExpiredEntryFilter. NetworkMonitor runs
 * AppSettingsSync as soon as the network is up, and registers a connectivity receiver to wait when
 * it is not.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.BuildConfig
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

interface AdInAppListener {
    fun onSuccess(crackleInAppBid: AdResult)
    fun onFailure(adsError: AdsError)
}

typealias BidListener = AdInAppListener

object BidManager {
    fun loadBids(
        context: Context,
        networkInfos: List<AdNetworkInfo>,
        adUnitInfo: AdUnitInfo,
        isBanner: Boolean,
        onFailed: (AdsError) -> Unit,
        onSuccess: (AdResult) -> Unit
    ) {
        // Only cached bids from these networks are eligible. An empty networkInfos therefore never
        // matches a cached bid and falls through to the no-fill check.
        val names = networkInfos.map { it.ssp.name }
        // The set is a synchronized wrapper, so filtering must hold its lock. Picking and removing
        // under that same lock keeps two callers from taking one bid. With valid matching bids
        // priced 1.2 and 0.8, this call takes 1.2 and the next call takes 0.8.
        val cached = synchronized(InAppBiddingManager.cacheBidSet) {
            InAppBiddingManager.cacheBidSet
                .filter { it.isBidValid() && it.sspName in names && it.adUnitId.isNotEmpty() }
                .maxByOrNull { it.price }
                ?.also { InAppBiddingManager.cacheBidSet.remove(it) }
        }
        // A cached bid wins outright, and no network is asked.
        if (cached != null) return onSuccess(cached)
        if (networkInfos.isEmpty()) return onFailed(AdErrors.noFill)
        val format = BidMatcher.adFormatFromName(adUnitInfo.format)
        val results = ArrayList<AdResult>()
        // Starts at the number of networks. The value -1 marks the round as finished, and after
        // that dispatch ignores further calls.
        val pending = Ref.IntRef().apply { element = networkInfos.size }
        // Picks the highest-priced result that is still valid. If every collected result has
        // become invalid, the round still ends in no fill.
        val complete: (ArrayList<AdResult>) -> Unit = { list ->
            list.filter { it.isBidValid() }.maxByOrNull { it.price }?.let(onSuccess) ?: onFailed(AdErrors.noFill)
        }
        // Every request shares results, pending and complete. The floor-price ad unit id is worked
        // out per network from its name and price.
        networkInfos.forEach { info ->
            info.ssp.getBid(
                context,
                AdUnitHelper.getFloorPriceAdUnitId(adUnitInfo, context, info.ssp.name, info.price),
                format,
                info.price,
                adUnitInfo.adUnitId,
                isBanner,
                AdStats.session.appId,
                BidCollector(results, pending, complete, onFailed)
            )
        }
    }

    fun fetchBids(
        context: Context,
        networkInfos: List<AdNetworkInfo>,
        adUnitInfo: AdUnitInfo,
        isBanner: Boolean,
        errorHandler: (AdsError) -> Unit,
        successHandler: (AdResult) -> Unit
    ) = loadBids(context, networkInfos, adUnitInfo, isBanner, errorHandler, successHandler)

    /**
     * Ends a round at most once, under the lock on pending. Any collected result ends it
     * immediately through onComplete, so results that arrive later are not weighed. With no
     * results, it ends through onError only when pending has reached 0. This method does not count
     * pending down itself; it only sets it to -1.
     */
    fun dispatch(
        pending: Ref.IntRef,
        onComplete: (ArrayList<AdResult>) -> Unit,
        results: ArrayList<AdResult>,
        onError: (AdsError) -> Unit,
        error: AdsError
    ) {
        synchronized(pending) {
            if (pending.element < 0) return
            if (results.isNotEmpty()) {
                pending.element = -1
                onComplete(results)
            } else if (pending.element == 0) {
                pending.element = -1
                onError(error)
            }
        }
    }
}

object BidMatcher {
    fun appendQueryParams(url: String, params: Map<String, String>?) = url.appendQueryParams(params)
    fun parseGamParameter(string: String) = string.parseGamParameter()
    fun splitTrailingToken(string: String) = string.splitTrailingToken()
    fun adFormatFromName(name: String) = name.adFormatFromName()
}

/**
 * Answers whether a request id was seen before and marks it as seen in the same call. The first
 * call for an id gives false, and later calls give true until pruning drops the id. The other
 * three names run the same check.
 */
object AdFillChecker {
    private val answered = Collections.synchronizedMap(mutableMapOf<String, Boolean>())

    /**
     * Pruning and inserting happen under the map's own lock, so check-and-mark is one step. put
     * returns the earlier value, which is non-null only for a repeat.
     */
    fun isFilled(requestId: String): Boolean = synchronized(answered) {
        answered.entries.removeAll(ExpiredEntryFilter.isRemoveEntry)
        answered.put(requestId, true) != null
    }

    fun isCancelled(requestId: String) = isFilled(requestId)

    fun isHandled(requestId: String) = isFilled(requestId)

    fun hasFill(requestId: String) = isFilled(requestId)

    /**
     * Only looks: it neither prunes nor marks. It can therefore report an id that the next
     * isFilled call would prune.
     */
    fun isAnswered(requestId: String): Boolean = answered.containsKey(requestId)
}

/**
 * Runs the same one-time seen check as AdFillChecker over its own map, so an id marked here is
 * still new there.
 */
object AdUnitValidator {
    private val finished = Collections.synchronizedMap(mutableMapOf<String, Boolean>())

    fun isRequestFinished(requestId: String): Boolean = synchronized(finished) {
        finished.entries.removeAll(ExpiredEntryFilter.isRemoveEntry)
        finished.put(requestId, true) != null
    }

    fun isExhausted(requestId: String) = isRequestFinished(requestId)

    fun shouldSkipLoad(requestId: String) = isRequestFinished(requestId)

    fun isValid(requestId: String) = isRequestFinished(requestId)
}

object AdPriceCalculator {
    fun calculateAdPrice(cacheAd: CacheAd, internalBid: Double) = AuctionUtils.adjustedEcpm(cacheAd, internalBid)

    fun calculateAdPriceForCpmCal(cacheAd: CacheAd, internalBid: Double) = AuctionUtils.adjustedEcpm(cacheAd, internalBid)

    fun getPrice(cacheAd: CacheAd, internalBid: Double) = AuctionUtils.adjustedEcpm(cacheAd, internalBid)

    fun calculate(cacheAd: CacheAd, internalBid: Double) = AuctionUtils.adjustedEcpm(cacheAd, internalBid)

    fun calculatePrices(sspList: List<SSP>, adUnitInfo: AdUnitInfo, auctionId: String, bidResult: AdResult, bidPrice: Double) =
        AuctionUtils.sortSspSelection(sspList, adUnitInfo, auctionId, bidResult, bidPrice)
}

object ExpiredEntryFilter {
    private const val WINDOW_MS = 60 * 60 * 1000L

    /**
     * Drops an entry when its key, read as milliseconds, is more than an hour below the current
     * time. With now at 10,000,000 the cutoff is 6,400,000, so key 5000000 goes and key 7000000
     * stays. A key that is not a number counts as 0 and is always dropped.
     */
    val isRemoveEntry: (MutableMap.MutableEntry<String, Boolean>) -> Boolean = {
        (it.key.toLongOrNull() ?: 0L) < System.currentTimeMillis() - WINDOW_MS
    }
}

class FullScreenShowCallback(
    private val adUnitInfo: AdUnitInfo,
    private val activity: Activity,
    private val bidFloor: Double,
    private val listener: CrackleAdListener?,
    private val loadAndCacheAd: () -> Unit,
    private val show: (SSP, CachedAd) -> Unit
) : (Int, CachedAd?) -> Unit {
    /**
     * A cached ad is matched to its SSP by name. When both are found the ad is shown. Otherwise
     * the listener gets internalError and loadAndCacheAd starts a new load.
     */
    override fun invoke(count: Int, cachedAd: CachedAd?) {
        val ssp = cachedAd?.let {
            // The ad leaves the cache before the SSP lookup, so it is gone even when no SSP
            // matches.
            AdCacheManager.cacheAd.remove(it)
            synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[it.sspName] }
        }
        if (cachedAd != null && ssp != null) {
            show(ssp, cachedAd)
        } else {
            listener?.onAdFailedToShow(AdErrors.internalError)
            loadAndCacheAd()
        }
    }
}

object AdStatsStore {
    val session: CacheEntry get() = AdStats.session
}

class CryptoKeys {
    fun aesKey(): String = BuildConfig.SECRET_KEY

    companion object {
        val instance = CryptoKeys()
    }
}

class ConnectionOptions(
    val context: Context,
    val syncInHouse: Boolean,
    val syncStats: Boolean
)

class NetworkMonitor(
    val context: Context,
    val options: ConnectionOptions
) {
    private var receiver: ConnectivityReceiver? = null

    /**
     * If the device is online, sync runs at once. Otherwise a receiver registered on the
     * application context waits for CONNECTIVITY_ACTION.
     */
    init {
        if (NetworkUtils.isInternetAvailable(context)) {
            sync()
        } else {
            receiver = ConnectivityReceiver(this).also {
                context.applicationContext.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
    }

    /**
     * Runs on the process-wide lifecycle scope with the IO dispatcher, so it is not tied to any
     * activity.
     */
    private fun sync() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            AppSettingsSync(context, SdkPreferenceStore(context)).sync()
        }
    }

    companion object {
        /**
         * Does nothing while the device is still offline, leaving the receiver registered. Once
         * online, it unregisters and clears the receiver and then syncs. Clearing it turns any
         * later call into a no-op. runCatching absorbs the exception that unregisterReceiver
         * throws for a receiver that is not registered.
         */
        @JvmStatic
        fun stopMonitoring(monitor: NetworkMonitor) {
            if (!NetworkUtils.isInternetAvailable(monitor.context)) return
            monitor.receiver?.let {
                runCatching { monitor.context.applicationContext.unregisterReceiver(it) }
                monitor.receiver = null
                monitor.sync()
            }
        }
    }
}

class AppSettingsSync(
    private val context: Context,
    private val dataStorage: SdkPreferenceStore
) {
    /**
     * lastSyncTime moves only after saveState finishes. Any Throwable is reported under a fixed
     * tag and is not rethrown.
     */
    suspend fun sync() {
        try {
            dataStorage.saveState()
            AdCacheManager.timings.lastSyncTime = System.currentTimeMillis()
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e.stackTraceToString(), "APP_SETTINGS_SYNC_EXCEPTION")
        }
    }
}
