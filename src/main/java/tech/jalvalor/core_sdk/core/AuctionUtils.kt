/*
 * Ranks supply-side platforms for an ad request and prices the bid sent to each, using impression,
 * click and revenue statistics read from the shared session under its lock. sortSspSelection
 * orders SSPs with isDominantSsp and calculateValuation, moves floor-capable ones ahead, and asks
 * getBidPrice for each price, which may defer to calculateBidPrice. Results are cached per request
 * id in cachedList. calculateBidPrice also changes per-ad-unit BidInfo state in
 * SdkConfig.counters, so its result depends on earlier calls. Every method catches any Throwable,
 * reports it and returns a fallback value instead of throwing.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections
import kotlin.math.ceil
import kotlin.math.max
import kotlin.random.Random
import tech.jalvalor.core_sdk.core.AdStatsStore.session
import tech.jalvalor.core_sdk.ssp.SSP

object AuctionUtils {

    /**
     * A request id seen before gets its cached ranking back, so the random tie-breaking runs only
     * once per request. An empty id is never stored, so its ranking is rebuilt on every call. Any
     * exception yields an empty list.
     */
    fun sortSspSelection(
        ssps: List<SSP>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        cb: AdResult,
        internalBid: Double,
    ): List<AdNetworkInfo> {
        try {
            if (cachedList.containsKey(adRequestId)) return cachedList[adRequestId] ?: emptyList()
            // SSPs with few impressions go first (randomly among themselves), the rest by valuation
            val orderedList = mutableListOf<SSP>()
            ssps.forEach { ssp1 ->
                val isGod1 = isDominantSsp(ssp1, adUnitInfo.adUnitId)
                var inserted = false
                // This is an insertion sort: the new SSP goes before the first entry it beats,
                // otherwise at the end, so the result depends on arrival order and coin flips
                // rather than on a total order.
                for (i in orderedList.indices) {
                    val ssp2 = orderedList[i]
                    val isGod2 = isDominantSsp(ssp2, adUnitInfo.adUnitId)
                    val sameTier = isGod1 && isGod2
                    // When two dominant SSPs meet, a coin flip decides whether the newcomer jumps
                    // ahead, which shuffles low-traffic SSPs among themselves.
                    val compareByValue = sameTier && Random.nextBoolean()
                    // A dominant newcomer always goes ahead of a non-dominant entry. A
                    // non-dominant newcomer never passes a dominant one, and passes another
                    // non-dominant one only with a strictly higher valuation.
                    val promote = (isGod1 && !isGod2) || (!isGod1 && !isGod2 && calculateValuation(
                        adUnitInfo,
                        ssp2
                    ) < calculateValuation(adUnitInfo, ssp1))
                    if (compareByValue || promote) {
                        orderedList.add(i, ssp1)
                        inserted = true
                        break
                    }
                }
                if (!inserted) orderedList.add(ssp1)
            }
            val supportedSsps = mutableListOf<SSP>()
            val unsupportedSsps = mutableListOf<SSP>()
            // Stable partition: floor-capable SSPs come first, and each group keeps the order
            // computed above.
            orderedList.forEach { ssp ->
                (if (ssp.canSetFloorPrice()) supportedSsps else unsupportedSsps).add(ssp)
            }
            val finalSspList = supportedSsps + unsupportedSsps
            val ret = finalSspList.map {
                val innerShare = adUnitInfo.sspEntries.firstOrNull { s -> s.name == it.name }?.share ?: adUnitInfo.defaultShare
                AdNetworkInfo(
                    it, getBidPrice(
                        ssp = it,
                        requiredPrice = cb.basePrice,
                        adUnitInfo = adUnitInfo,
                        adRequestId,
                        if (AdUnitHelper.shouldRefreshInHouse(adUnitInfo)) ceil(100 * internalBid / (1 - innerShare)) / 100 else internalBid
                    )
                )
            }
            if (adRequestId.isNotEmpty()) cachedList[adRequestId] = ret
            return ret
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("SORT_SSP_SELECTION_EXCEPTION")
        }
        return emptyList()
    }

    /**
     * Sums this SSP's impressions for the ad unit over every session config. Fewer than 5,
     * including none recorded, marks it dominant. An exception gives false.
     */
    fun isDominantSsp(ssp: SSP, adUnitId: String): Boolean {
        try {
            var totalImpressions = 0L
            synchronized(session) {
                session.configs.forEach { sc ->
                    val impressions = sc.adUnitStats.toList().firstOrNull { it.adUnitId == adUnitId }?.cacheEntries?.toList()?.firstOrNull { it.sspName == ssp.name }?.counters?.impressions ?: 0L
                    totalImpressions += impressions
                }
            }
            return totalImpressions < 5L
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("IS_GOD_EXCEPTION")
        }
        return false
    }

    /**
     * Scores an SSP as weight × eCPM × CTR. E.g. revenue 2.5 over a count of 1000 gives eCPM 2.5,
     * 20 clicks in 1000 impressions give CTR 0.02, and weight 1 gives 0.05.
     */
    fun calculateValuation(adUnitInfo: AdUnitInfo, ssp: SSP): Double {
        try {
            val entries = mutableListOf<SspStats>()
            synchronized(session) {
                session.configs.toList().forEach { sc ->
                    sc.adUnitStats.toList().firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                        ?.cacheEntries?.toList()?.firstOrNull { it.sspName == ssp.name }
                        ?.let { ce -> entries.add(ce) }
                }
            }
            val totalImpressions = entries.sumOf { it.counters.impressions }
            val totalClicks = entries.sumOf { it.counters.clicks }
            // With no clicks or no impressions, CTR falls back to 0.01, so the score is then
            // driven by eCPM and weight alone.
            val ctr = if (totalClicks == 0L || totalImpressions == 0L) 0.01 else totalClicks / totalImpressions.toDouble()
            val totalRevenue = entries.sumOf { it.totalRevenue }
            val totalCount = entries.sumOf { it.totalCount }
            // The configured price, else the ad unit default, is used until a recorded count
            // exists.
            var eCpm = adUnitInfo.sspEntries.firstOrNull { it.name == ssp.name }?.price ?: adUnitInfo.defaultPrice
            if (totalCount > 0) eCpm = (totalRevenue * 1000) / totalCount.toDouble()
            val weight = try {
                val index = adUnitInfo.sspNames.indexOf(ssp.name)
                // Weight is matched by the SSP's position in sspNames. An absent name or an index
                // past the end of weights gives 1.0, while an exception gives 0.0 and zeroes the
                // score.
                if (index >= 0) adUnitInfo.weights.getOrNull(index)?.toDouble() ?: 1.0 else 1.0
            } catch (e: Throwable) {
                e.stackTraceToString().reportError("WEIGHT_EXCEPTION")
                0.0
            }
            return weight * eCpm * ctr
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("VALUATION_EXCEPTION")
        }
        return 0.0
    }

    /**
     * The result is the largest of the required price, the internal bid, and either the computed
     * bid (in-house refresh) or the configured price. It is 0.0 on exception.
     */
    fun getBidPrice(ssp: SSP, requiredPrice: Double, adUnitInfo: AdUnitInfo, adRequestId: String, internalBid: Double): Double {
        try {
            val refPrice1 = adUnitInfo.sspEntries.firstOrNull { it.name == ssp.name }?.price ?: adUnitInfo.defaultPrice
            val innerPrice = max(internalBid,
                    if (AdUnitHelper.shouldRefreshInHouse(adUnitInfo)) calculateBidPrice(adUnitInfo, ssp.name, adRequestId, internalBid, refPrice1) else refPrice1
            )
            return max(requiredPrice, innerPrice)
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("GET_BID_PRICE_EXCEPTION")
        }
        return 0.0
    }

    fun calculateBidPrice(
        adUnitInfo: AdUnitInfo,
        sspName: String,
        adRequestId: String,
        internalBid: Double,
        refPrice: Double
    ): Double {
        try {
            val configIds = adUnitInfo.configIds
            val ratios = adUnitInfo.ratios
            // The windowed path runs only when configIds and ratios pair up one to one. It returns
            // directly; only an exception here falls through to the statistics path below.
            if (configIds.isNotEmpty() && ratios.isNotEmpty() && configIds.size == ratios.size) {
                val revenuesByConfig = configIds.map { configId ->
                    val entries = mutableListOf<SspStats>()
                    synchronized(session) {
                        session.configs
                            .filter { isDateWithinDays(configId, it.id) }
                            .forEach { sc ->
                                val entry = sc.adUnitStats.toList().firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                                    ?.cacheEntries?.toList()?.firstOrNull { it.sspName == sspName }
                                if (entry != null) entries.add(entry)
                            }
                    }
                    entries
                }
                // Each window is taken as the difference from the previous one
                val cumulativeRevenue = revenuesByConfig.map { it.sumOf { e -> e.totalRevenue } }
                val cumulativeImpressions = revenuesByConfig.map { it.sumOf { e -> e.counters.impressions } }
                val revenueDeltas = cumulativeRevenue.mapIndexed { i, rev -> rev - (if (i > 0) cumulativeRevenue[i - 1] else 0.0) }
                val impressionDeltas = cumulativeImpressions.mapIndexed { i, imp -> imp - (if (i > 0) cumulativeImpressions[i - 1] else 0L) }
                // Each window's eCPM is taken net of its ratio, and non-positive values are
                // dropped before averaging. E.g. cumulative revenue [1.0, 3.0] and impressions
                // [500, 1500] give deltas 1.0/500 and 2.0/1000, so eCPM is 2.0 for each. Ratios
                // [0.1, 0.5] then give 1.8 and 1.0, which average to 1.4.
                val effectiveEcpmList = revenueDeltas.mapIndexed { i, rev ->
                    val imp = impressionDeltas[i]
                    val eCpmVal = if (imp > 0) (rev / imp) * 1000 else 0.0
                    eCpmVal * (1 - ratios[i])
                }.filter { it > 0.0 }
                return if (effectiveEcpmList.isEmpty()) 0.0 else effectiveEcpmList.average()
            }
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("BID_PRICE_EXCEPTION")
        }
        try {
            val entries = mutableListOf<SspStats>()
            synchronized(session) {
                session.configs.forEach { sc ->
                    val entry = sc.adUnitStats.toList().firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                        ?.cacheEntries?.toList()?.firstOrNull { it.sspName == sspName }
                    if (entry != null) entries.add(entry)
                }
            }
            val totalRevenue = entries.sumOf { it.totalRevenue }
            val totalCount = entries.sumOf { it.counters.impressions }
            // This is revenue per impression; pureBid scales it to per-mille and takes it net of
            // the rate.
            val eCpm = if (totalCount > 0) totalRevenue / totalCount else 0.0
            val rate = adUnitInfo.sspEntries.firstOrNull { it.name == sspName }?.rate ?: SdkConfig.config.defaultRate
            val pureBid = eCpm * 1000 * (1 - rate)
            var finalBid = refPrice
            if (SdkConfig.config.enableBidAdjust) {
                // Adjustment runs only without an internal bid and with adjustRate strictly
                // between 0 and 1; otherwise the configured price stands.
                if (internalBid == 0.0 && adUnitInfo.adjustRate > 0.0 && adUnitInfo.adjustRate < 1.0) {
                    // The ad unit's BidInfo is found or created under the counters lock, then
                    // changed under its own lock.
                    val bidInfo = synchronized(SdkConfig.counters) {
                        SdkConfig.counters.bidInfos.firstOrNull { it.adUnitId == adUnitInfo.adUnitId }
                            ?: BidInfo(adUnitInfo.adUnitId).also { SdkConfig.counters.bidInfos.add(it) }
                    }
                    synchronized(bidInfo) {
                    // The base bid is seeded from the configured price on first use.
                    if (bidInfo.baseBid == 0.0) bidInfo.baseBid = refPrice
                    // A pending bid is consumed once: it is decayed by decayFactor into
                    // adjustedBid and then cleared.
                    if (bidInfo.pendingBid != 0.0) {
                        bidInfo.adjustedBid = bidInfo.pendingBid * (1 - adUnitInfo.decayFactor)
                        bidInfo.pendingBid = 0.0
                    }
                    // A stored adjusted bid wins when keepStored is set. For in-house refresh it
                    // is grossed up by the default share, the same way sortSspSelection grosses up
                    // the internal bid.
                    finalBid = if (adUnitInfo.keepStored && bidInfo.adjustedBid != 0.0) {
                        if (AdUnitHelper.shouldRefreshInHouse(adUnitInfo)) ceil(bidInfo.adjustedBid * 100 / (1 - adUnitInfo.defaultShare)) / 100.0 else bidInfo.adjustedBid
                    } else {
                        // Adjust the base bid once per request from fill rate and hit rate
                        if (bidInfo.lastKey != adRequestId) {
                            // lastKey makes the adjustment below run at most once per request id,
                            // even across SSPs.
                            bidInfo.lastKey = adRequestId
                            var totalAttempts = 0.0
                            var totalSuccess = 0.0
                            var totalRevenueCount = 0.0
                            synchronized(session) {
                                // Stats are collected inside the session lock, and the returned
                                // list is summed after the lock is released.
                                session.configs.mapNotNull { sc -> sc.adUnitStats.toList().firstOrNull { it.adUnitId == adUnitInfo.adUnitId } }
                            }.forEach { aus ->
                                totalAttempts += aus.loadTimeStats.attempts
                                totalSuccess += aus.loadTimeStats.successes
                                totalRevenueCount += aus.loadTimeStats.revenueCount
                            }
                            val fillRate = if (totalAttempts == 0.0) 1.0 else totalSuccess / totalAttempts
                            // Until both hits and misses are nonzero, CTR falls back to
                            // revenueCount over successes, or 1.0 with no successes.
                            val ctrVal = if (bidInfo.hits == 0L || bidInfo.misses == 0L) if (totalSuccess == 0.0) 1.0 else totalRevenueCount / totalSuccess else bidInfo.hits / (bidInfo.hits + bidInfo.misses).toDouble()

                            // E.g. with baseBid 2.0 and adjustRate 0.1, high fill and low CTR give
                            // 2.2, low fill and high CTR give 1.8, and any other case leaves it
                            // unchanged.
                            if (fillRate > adUnitInfo.highRatioThreshold && ctrVal < adUnitInfo.lowCtrThreshold) {
                                bidInfo.baseBid *= (1 + adUnitInfo.adjustRate)
                            } else if (fillRate < adUnitInfo.lowRatioThreshold && ctrVal > adUnitInfo.highCtrThreshold) {
                                bidInfo.baseBid *= (1 - adUnitInfo.adjustRate)
                            }
                        }
                        // The adjusted base bid is floored at minBid.
                        max(bidInfo.baseBid, adUnitInfo.minBid)
                    }
                    }
                }
            }
            // The final bid is the higher of the statistics-based bid and the configured or
            // adjusted one. On exception the configured price is returned.
            return max(pureBid, finalBid)
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("GET_BID_OLD_EXCEPTION")
        }
        return refPrice
    }

    /**
     * For in-house refresh the SSP's eCPM is taken net of its share, but only if that net value
     * still beats the internal bid; otherwise the gross eCPM is returned. E.g. eCPM 2.0 with share
     * 0.3 gives 1.4, which is kept against internalBid 1.0 but replaced by 2.0 against 1.5.
     */
    fun adjustedEcpm(cacheAd: CachedAd, internalBid: Double): Double {
        try {
            val entry = cacheAd.adUnitInfo.sspEntries.firstOrNull { it.name == cacheAd.sspName }
            val sspShare = entry?.share ?: cacheAd.adUnitInfo.defaultShare
            return if (AdUnitHelper.shouldRefreshInHouse(cacheAd.adUnitInfo)) {
                val adjustedEcpmExternal = (1 - sspShare) * cacheAd.bid.eCpm
                if (adjustedEcpmExternal > internalBid) adjustedEcpmExternal else cacheAd.bid.eCpm
            } else {
                cacheAd.bid.eCpm
            }
        } catch (e: Throwable) {
            e.stackTraceToString().reportError("PUBLISHER_ECpm_EXCEPTION")
        }
        return 0.0
    }

    /**
     * Rankings per request id, held in a synchronized map; sortSspSelection reads and fills it.
     */
    val cachedList = Collections.synchronizedMap(mutableMapOf<String, List<AdNetworkInfo>>())
}
