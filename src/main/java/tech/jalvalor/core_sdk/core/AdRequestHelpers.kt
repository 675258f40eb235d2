/*
 * Groups small request-path helpers. Most of them forward under a second name to AdResult methods
 * or to AdUnitHelper, AuctionUtils, FrequencyCapManager, BidManager, AdFillChecker, AdStats and
 * AdManager. Only two objects keep their own state. ErrorCounter holds a count per id, which
 * ResponseCounter and the top-level counter functions also read and write. SspCooldown holds start
 * times per SSP and ad unit, which SspRequestTracker shares. AdFactory searches the cache list in
 * AdCacheManager, AttributionTracker reads its config and SSP map, and the ViewGroup extensions
 * tear down nested views, destroying each WebView before its container is emptied.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

object ErrorCounter {
    /**
     * Counts per id; an id that was never incremented, or was already removed, reads as 0.
     */
    private val counters = Collections.synchronizedMap(mutableMapOf<String, Int>())

    fun incrementErrorCounter(id: String) {
        // The read and the write must sit in one synchronized block on the map, because the
        // synchronized wrapper locks each call alone; otherwise two threads could read the same
        // old count and one increment would be lost.
        synchronized(counters) { counters[id] = (counters[id] ?: 0) + 1 }
    }

    fun getErrorCounter(id: String): Int = counters[id] ?: 0

    fun removeErrorCounter(id: String) {
        counters.remove(id)
    }
}

fun incrementErrorCounter(id: String) = ErrorCounter.incrementErrorCounter(id)

fun getErrorCounter(id: String) = ErrorCounter.getErrorCounter(id)

fun removeErrorCounter(id: String) = ErrorCounter.removeErrorCounter(id)

/**
 * Writes into ErrorCounter's map, so a response count and an error count under the same id are one
 * number, and reset clears both.
 */
object ResponseCounter {
    fun increment(id: String) = ErrorCounter.incrementErrorCounter(id)
    fun count(id: String) = ErrorCounter.getErrorCounter(id)
    fun reset(id: String) = ErrorCounter.removeErrorCounter(id)
}

object SspCooldown {
    /**
     * Example: a start at 10_000 ms keeps isInCooldown true through 14_999 ms and false from
     * 15_000 ms on.
     */
    private const val COOLDOWN_MS = 5_000L
    /**
     * Keys are "sspName:adUnitId", so each SSP has its own timer per ad unit; a new start
     * overwrites the old time, and an expired entry stays in the map but reads as not cooling
     * down.
     */
    private val started = Collections.synchronizedMap(mutableMapOf<String, Long>())

    fun isInCooldown(sspName: String, adUnitInfo: AdUnitInfo): Boolean {
        val since = started["$sspName:${adUnitInfo.adUnitId}"] ?: return false
        return System.currentTimeMillis() - since < COOLDOWN_MS
    }

    fun startCooldown(sspName: String, adUnitInfo: AdUnitInfo) {
        started["$sspName:${adUnitInfo.adUnitId}"] = System.currentTimeMillis()
    }

    fun isCoolingDown(sspName: String, adUnitInfo: AdUnitInfo) = isInCooldown(sspName, adUnitInfo)

    fun start(sspName: String, adUnitInfo: AdUnitInfo) = startCooldown(sspName, adUnitInfo)
}

object SspRequestTracker {
    fun isTracked(sspName: String, adUnitInfo: AdUnitInfo) = SspCooldown.isInCooldown(sspName, adUnitInfo)
    fun track(sspName: String, adUnitInfo: AdUnitInfo) = SspCooldown.startCooldown(sspName, adUnitInfo)
}

object BidUtils {
    fun cacheBidIfNotSsp(result: AdResult, sspName: String) = result.cacheBidIfNotSsp(sspName)
    fun hasBid(result: AdResult) = result.isBidValid()
    fun withoutSsp(result: AdResult, sspName: String) = result.resetBidForSsp(sspName)
}

fun isBidValid(result: AdResult) = result.isBidValid()

fun withoutSsp(result: AdResult, sspName: String) = result.resetBidForSsp(sspName)

object AdResultUpdater {
    fun update(result: AdResult, sspName: String) = result.cacheBidIfNotSsp(sspName)
}

object AdFactory {
    fun findCachedAd(adUnitInfo: AdUnitInfo, bidPrice: Double, adFormat: AdFormat): CachedAd? =
        find(adUnitInfo, bidPrice) { it.ad is List<*> }

    fun findAd(adUnitInfo: AdUnitInfo, bidPrice: Double): CachedAd? =
        find(adUnitInfo, bidPrice) { it.ad is tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd }

    fun findAdForFormat(adUnitInfo: AdUnitInfo, bidPrice: Double, adFormat: AdFormat): CachedAd? =
        find(adUnitInfo, bidPrice) { it.ad is List<*> }

    /**
     * The answer depends on refreshInterval alone: 30 gives true, while 0 or a negative value
     * gives false.
     */
    fun createAd(sspName: String, adUnitInfo: AdUnitInfo): Boolean = adUnitInfo.refreshInterval > 0

    private fun find(adUnitInfo: AdUnitInfo, bidPrice: Double, kind: (CachedAd) -> Boolean): CachedAd? =
        synchronized(AdCacheManager.cacheAd) {
            val now = System.currentTimeMillis()
            val usable = AdCacheManager.cacheAd.filter {
                it.expiryMillis > now && it.crackleAd.eCpm >= bidPrice && kind(it) &&
                    it.adUnitInfo.format == adUnitInfo.format
            }
            // An exact adUnitId match wins; otherwise the first usable ad of any ad unit is taken,
            // in list order. Example: the cache holds A (unit X, eCpm 2.0) and then B (unit Y,
            // eCpm 3.0), both unexpired and of the same format. Unit Y at bid 1.5 gets B, unit Z
            // at bid 1.5 gets A, and any unit at bid 3.5 gets null.
            usable.firstOrNull { it.adUnitInfo.adUnitId == adUnitInfo.adUnitId } ?: usable.firstOrNull()
        }
}

object SspConfig {
    fun get(sspName: String, adUnitInfo: AdUnitInfo) = AdFactory.createAd(sspName, adUnitInfo)
}

/**
 * Fill callback that reports through the shared BooleanRef, so whoever passed in the ref sees the
 * update: true means an ad came back, and the count argument does not affect the result.
 */
class FillCheckListener(
    private val adUnitInfo: AdUnitInfo,
    private val ready: Ref.BooleanRef
) : (Int, CachedAd?) -> Unit {
    override fun invoke(count: Int, cachedAd: CachedAd?) {
        ready.element = cachedAd != null
    }
}

object RetryPolicy {
    fun getRetryDelay(attempt: Int) = AdManager.getRetryDelay(attempt)
}

object SdkState {
    val appKey: String get() = AdManager.adUnitId
}

object AttributionTracker {
    fun attach(view: ViewGroup, context: Context, sspName: String) {
        if (!AdCacheManager.config.attributionEnabled) return
        // If attribution is off in config, or the SSP name is absent from sspMap, the method
        // returns before any label is added; the map is read under its own lock.
        val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[sspName] } ?: return
        // The label text comes from the ad_attr_txt string resource and is added only when that
        // SSP reports attribution as enabled.
        if (ssp.isAdAttributionEnabled()) AddAdLabelAction(context, view, context.getString(R.string.ad_attr_txt)).addLabel()
    }

    fun addAttribution(view: ViewGroup, context: Context, sspName: String) = attach(view, context, sspName)
}

object AdUnitIdProvider {
    fun hasAdUnitId(ad: AdUnit, context: Context, sspName: String, floorPrice: Double) =
        AdUnitHelper.isFloorPriceAvailable(ad, context, sspName, floorPrice)

    fun getAdUnitId(ad: AdUnit, context: Context, sspName: String, floorPrice: Double, isFsn: Boolean = false, isInterstitial: Boolean = false) =
        AdUnitHelper.getFloorPriceAdUnitId(ad, context, sspName, floorPrice, isFsn, isInterstitial)

    fun getAdSettings(ad: AdUnit, floorPrice: Double) = AdUnitHelper.getInHouseInfo(ad, floorPrice)
}

fun getFloorPriceAdUnitId(ad: AdUnit, context: Context, sspName: String, floorPrice: Double, isFsn: Boolean = false, isInterstitial: Boolean = false) =
    AdUnitHelper.getFloorPriceAdUnitId(ad, context, sspName, floorPrice, isFsn, isInterstitial)

fun isFloorPriceAvailable(ad: AdUnit, context: Context, sspName: String, floorPrice: Double) =
    AdUnitHelper.isFloorPriceAvailable(ad, context, sspName, floorPrice)

fun getInHouseInfo(ad: AdUnit, floorPrice: Double) = AdUnitHelper.getInHouseInfo(ad, floorPrice)

/**
 * AdRequestTracker, AdRequestState, isRequestCompleted and isBlank all return
 * AdFillChecker.isAnswered for the id, so each gives the same value for the same request.
 */
object AdRequestTracker {
    fun isClosed(requestId: String) = AdFillChecker.isAnswered(requestId)
}

object AdRequestState {
    fun isCancelled(requestId: String) = AdFillChecker.isAnswered(requestId)
}

fun isRequestCompleted(requestId: String) = AdFillChecker.isAnswered(requestId)

fun isBlank(requestId: String) = AdFillChecker.isAnswered(requestId)

object EventTracker {
    fun trackAdRequest(adUnitId: String) = AdStats.recordRequest(adUnitId)
    fun trackSspRequest(adUnitId: String, sspId: String, isUacScenario: Boolean) =
        AdStats.recordSspRequest(adUnitId, sspId, isUacScenario)
}

object AdNoticeSender {
    /**
     * Win and loss notices only write a debug line tagged CrackleSdk; a null cachedAd logs an
     * empty SSP name.
     */
    fun sendWinNotice(format: AdFormat, adUnitId: String, bidPrice: Double, cachedAd: CachedAd?) {
        Log.d("CrackleSdk", "win ${format.name} $adUnitId $bidPrice ${cachedAd?.sspName.orEmpty()}")
    }

    fun sendLossNotice(format: AdFormat, adUnitId: String, secondBidPrice: Double, cachedAd: CachedAd?) {
        Log.d("CrackleSdk", "loss ${format.name} $adUnitId $secondBidPrice ${cachedAd?.sspName.orEmpty()}")
    }

    fun sendWin(format: AdFormat, adUnitId: String, bidPrice: Double, cachedAd: CachedAd?) =
        sendWinNotice(format, adUnitId, bidPrice, cachedAd)

    fun sendLoss(format: AdFormat, adUnitId: String, secondBidPrice: Double, cachedAd: CachedAd?) =
        sendLossNotice(format, adUnitId, secondBidPrice, cachedAd)
}

object SspRanker {
    fun rank(sspList: List<SSP>, adUnitInfo: AdUnitInfo, auctionId: String, bidResult: AdResult, bidPrice: Double) =
        AuctionUtils.sortSspSelection(sspList, adUnitInfo, auctionId, bidResult, bidPrice)
}

fun buildAuction(sspList: List<SSP>, adUnitInfo: AdUnitInfo, auctionId: String, bidResult: AdResult, bidPrice: Double) =
    AuctionUtils.sortSspSelection(sspList, adUnitInfo, auctionId, bidResult, bidPrice)

object AdUnitLoader {
    fun load(
        adUnitInfo: AdUnitInfo,
        adViewAdListener: CrackleAdViewAdListener?,
        adManagerListener: CrackleAdListener?,
        useAdViewListener: Boolean,
        isAdRequestInitiated: AtomicBoolean,
        cacheFunc: () -> Unit,
        func: () -> Unit
    ) = FrequencyCapManager.enforceFrequencyCap(adUnitInfo, adViewAdListener, adManagerListener, useAdViewListener, isAdRequestInitiated, cacheFunc, func)
}

object BidRequester {
    fun requestBids(
        context: Context,
        networkInfos: List<AdNetworkInfo>,
        adUnitInfo: AdUnitInfo,
        isBanner: Boolean,
        onFailed: (AdsError) -> Unit,
        onSuccess: (AdResult) -> Unit
    ) = BidManager.loadBids(context, networkInfos, adUnitInfo, isBanner, onFailed, onSuccess)
}

/**
 * Walks nested groups depth first, and each group is emptied after its own children are handled.
 */
fun ViewGroup.destroyView() {
    for (i in 0 until childCount) {
        // WebView extends ViewGroup, so its branch must come first; if the branches were swapped,
        // a WebView would be recursed into and emptied but never destroyed.
        when (val child = getChildAt(i)) {
            is WebView -> child.destroy()
            is ViewGroup -> child.destroyView()
        }
    }
    // Runs after the loop so that getChildAt still sees every child; removing the views first
    // would leave nothing to destroy.
    removeAllViews()
}

fun ViewGroup.destroy() = destroyView()

