/*
 * Finds cached full-screen ads for an ad unit and keeps two per-id tables shared across threads.
 * Loading, and showing without a ready CachedAd, both go through queryCachedAds. That method
 * filters AdCacheManager.cacheAd under that list's lock and hands a match count and the first
 * match to a callback. Showing with a CachedAd instead resolves its adapter from
 * AdCacheManager.sspMap. Each method catches Throwable and passes the stack trace to reportError
 * with a tag rather than throwing.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.Collections

object FullScreenAdManager {
    @JvmField
    val fullScreenAdReturnedIdMap = Collections.synchronizedMap(mutableMapOf<String, Boolean>())

    @JvmField
    val fullScreenAdCounterMap = Collections.synchronizedMap(mutableMapOf<String, Int>())

    @JvmStatic
    fun loadFullScreenAd(
        bidFloor: Double,
        adRequestId: String,
        loadAndCacheAd: () -> Unit,
        loadAndReturnAd: (String) -> Unit,
        function: (CachedAd) -> Unit,
        adUnitInfo: AdUnitInfo,
        listener: CrackleAdListener?
    ) {
        try {
            queryCachedAds(adUnitInfo, bidFloor, AdLoadCallback(bidFloor, adRequestId, loadAndCacheAd, loadAndReturnAd, function, adUnitInfo, listener))
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "LOAD_AD_FULL_SCREEN_EXCEPTION")
        }
    }

    @JvmStatic
    fun showFullScreenAd(
        activity: Activity,
        cachedAd: CachedAd?,
        adUnitInfo: AdUnitInfo,
        bidFloor: Double,
        listener: CrackleAdListener?,
        loadAndCacheAd: () -> Unit,
        function: (SSP, CachedAd) -> Unit
    ) {
        try {
            if (cachedAd != null) {
                // The sspMap lock covers only the lookup, and function runs after it is released.
                // Since function returns Unit, the run branch fires only when no adapter is
                // registered for cachedAd.adapterName.
                synchronized(AdCacheManager.sspMap) {
                    AdCacheManager.sspMap[cachedAd.adapterName]
                }?.let {
                    function.invoke(it, cachedAd)
                } ?: run {
                    listener?.onAdFailedToShow(AdErrors.internalError)
                }
            } else {
                queryCachedAds(adUnitInfo, bidFloor, FullScreenShowCallback(adUnitInfo, activity, bidFloor, listener, loadAndCacheAd, function))
            }
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "SHOW_AD_FULL_SCREEN_EXCEPTION")
        }
    }

    @JvmStatic
    fun queryCachedAds(adInfo: AdUnitInfo, bidFloor: Double, callback: (Int, CachedAd?) -> Unit) {
        try {
            // The callback runs while the cacheAd lock is held, and anything it throws is reported
            // as AD_CACHE_LIST_EXCEPTION. An ad qualifies at eCpm >= bidFloor (1.5 passes a floor
            // of 1.5) while expiryDuration is still later than System.currentTimeMillis().
            synchronized(AdCacheManager.cacheAd) {
                var cachedAdsList = AdCacheManager.cacheAd.filter {
                    it.adInfo.appId == adInfo.appId && it.adInfo.code == adInfo.code && it.crackleAd.eCpm >= bidFloor && it.expiryDuration > System.currentTimeMillis()
                }

                // Without a match for this code, any qualifying ad of the same appId is taken; if
                // there is none, the callback gets (0, null). The first match in cache order wins,
                // not the highest eCpm.
                if (cachedAdsList.isEmpty()) {
                    cachedAdsList = AdCacheManager.cacheAd.filter {
                        it.adInfo.appId == adInfo.appId && it.crackleAd.eCpm >= bidFloor && it.expiryDuration > System.currentTimeMillis()
                    }
                }
                callback.invoke(cachedAdsList.size, cachedAdsList.firstOrNull())
            }
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "AD_CACHE_LIST_EXCEPTION")
        }
    }

    @JvmStatic
    fun markAdReturned(id: String): Boolean {
        try {
            // Holding the map's monitor is required for iterating its entries view in removeAll,
            // and it makes check-then-put atomic. The first call for an id returns false and
            // records it; later calls return true until ExpiredEntryFilter.isRemoveEntry selects
            // the entry for removal.
            synchronized(fullScreenAdReturnedIdMap) {
                try {
                    fullScreenAdReturnedIdMap.entries.removeAll(ExpiredEntryFilter.isRemoveEntry)
                } catch (e: Throwable) {
                    reportError(e.stackTraceToString(), "IS_FULL_SCREEN_AD_EXCEPTION")
                }
                val containsId = fullScreenAdReturnedIdMap.containsKey(id)
                if (!containsId) {
                    fullScreenAdReturnedIdMap[id] = true
                }
                return containsId
            }
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "IS_FULL_SCREEN_AD_OUT_EXCEPTION")
        }
        return false
    }

    @JvmStatic
    fun incrementCounter(id: String) {
        try {
            // get and put are separate calls, so this lock keeps concurrent increments from being
            // lost.
            synchronized(fullScreenAdCounterMap) {
                val currentCount = fullScreenAdCounterMap[id] ?: 0
                fullScreenAdCounterMap[id] = currentCount.plus(1)
            }
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "incrementCounter_EXCEPTION")
        }
    }

    @JvmStatic
    fun decrementCounter(adUnitId: String): Int {
        try {
            synchronized(fullScreenAdCounterMap) {
                val currentCount = fullScreenAdCounterMap[adUnitId] ?: 0
                // Floors at zero: 1 and 0 both become 0, and an unknown id is stored as 0. A
                // failure also returns 0.
                val updatedCount = maxOf(currentCount.minus(1), 0)
                fullScreenAdCounterMap[adUnitId] = updatedCount
                return updatedCount
            }
        } catch (e: Throwable) {
            reportError(e.stackTraceToString(), "decrementCounter_EXCEPTION")
        }
        return 0
    }
}
