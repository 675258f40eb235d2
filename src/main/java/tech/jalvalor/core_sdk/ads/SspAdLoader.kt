/*
 * Runs one ad load for an interstitial or app-open unit across the registered SSPs. It picks the
 * usable SSPs, may run one bidding round, loads a window of the ranked auction list, and then
 * falls back to the winning bid, the in-house SSP "13" or a delayed restart. The object holds no
 * state of its own, so each step passes the request id, listener, floor and counters on to the
 * next, directly or through posted callbacks. Shared state lives in Utils.sspMap (always read
 * under its lock), the per-request error counter, SSP cooldowns and AdStats. A load enters at
 * loadAdWithDefaults and reaches loadAds, and loadFromSsp turns a chosen SSP into a request
 * through loadSspAppOpenAd, whose timeout handler shares an AtomicBoolean with the returned
 * listener.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidManager
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.RetryPolicy
import tech.jalvalor.core_sdk.core.SspCooldown
import tech.jalvalor.core_sdk.core.Utils
import tech.jalvalor.core_sdk.core.buildAuction
import tech.jalvalor.core_sdk.core.getErrorCounter
import tech.jalvalor.core_sdk.core.getFloorPriceAdUnitId
import tech.jalvalor.core_sdk.core.getInHouseInfo
import tech.jalvalor.core_sdk.core.incrementErrorCounter
import tech.jalvalor.core_sdk.core.isBidValid
import tech.jalvalor.core_sdk.core.isBlank
import tech.jalvalor.core_sdk.core.isFloorPriceAvailable
import tech.jalvalor.core_sdk.core.removeErrorCounter
import tech.jalvalor.core_sdk.core.withoutSsp
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Compares the unit's format string with the name of AdFormat.I; every format branch below uses
 * this check, and a false result takes the app-open path.
 */
private val AdUnitInfo.isInterstitial get() = format == AdFormat.I.name

object SspAdLoader {

    private fun retryLoadAds(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        retry: Int,
        fillRate: Int,
        bid: AdResult,
        showLoading: Boolean,
        error: AdsError,
        timeout: Int
    ) {
        // Only the polling counter moves forward; loadAds stops polling once it reaches 20.
        loadAds(
            context, adUnit, reqId, listener, floor, isFirst, callback,
            retry + 1, fillRate, bid, showLoading, error, timeout
        )
    }

    /**
     * The retry argument is not the polling counter: it is passed as loadAds' timeout, the restart
     * round that loadWithFallback caps. The polling counter always starts at 0.
     */
    fun loadAdWithDefaults(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdListener? = null,
        floor: Double = 0.0,
        isFirst: Boolean = false,
        callback: () -> Unit = {},
        retry: Int = 0
    ) {
        // The frequency cap manager is given two continuations that differ only in isFirst: the
        // first forces it to false and the second keeps the caller's value. The format decides
        // which initialized flag is passed.
        FrequencyCapManager.enforceFrequencyCap(
            adUnit,
            null,
            listener,
            isFirst,
            if (adUnit.isInterstitial) CrackleInterstitialAd.initialized else CrackleAppOpenAd.initialized,
            {
                loadAds(context, adUnit, reqId, listener, floor, false, callback, 0, 0, AdResult(), false, AdErrors.internalError, retry)
            },
            {
                loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, 0, 0, AdResult(), false, AdErrors.internalError, retry)
            }
        )
        // The request is recorded right after the cap check is handed off, whichever continuation
        // later runs.
        AdStats.recordRequest(adUnit.requestId)
    }

    private fun scheduleRetry(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        timeout: Int
    ) {
        // Starts a fresh load with the restart round one higher, so a chain that began at round 0
        // can restart at most twice (rounds 1 and 2).
        loadAdWithDefaults(context, adUnit, reqId, listener, floor, retry = timeout + 1)
    }

    /**
     * Ends a chain once the regular SSPs are used up: it tries the in-house SSP once, otherwise it
     * may schedule a restart, and it invokes the callback for a first load.
     */
    fun loadWithFallback(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        price: Double,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?
    ) {
        // SSP "13" is kept out of the regular list and only tried here
        if (override == null) {
            // The in-house lookup uses the higher of the floor and the unit's minimum price. Its
            // result is passed on as the override, so a later fallback from that chain skips this
            // block and cannot loop back to the in-house SSP.
            getInHouseInfo(adUnit, max(floor, adUnit.minPrice))?.let { cfg ->
                synchronized(Utils.sspMap) { Utils.sspMap["13"] }?.let { inhouse ->
                    loadFromSsp(inhouse, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, cfg)
                    // Returning here also skips the restart and the callback below; the in-house
                    // chain reaches them through its own later fallback.
                    return
                }
            }
        }
        // A restart needs spare capacity and a round below 2. For example, round 0 schedules round
        // 1, round 1 schedules round 2, and round 2 schedules nothing.
        if (Utils.hasCapacity(adUnit) && timeout < 2) {
            // The delay is taken for the round about to start, so round 0 waits getRetryDelay(1).
            Utils.handler.postDelayed({
                scheduleRetry(context, adUnit, reqId, listener, floor, timeout)
            }, RetryPolicy.getRetryDelay(timeout + 1))
        }
        // The callback fires whether or not a restart was scheduled.
        if (isFirst) callback.invoke()
    }

    /**
     * Builds the listener for one SSP request and may arm a timeout that moves the chain on if
     * that SSP is too slow.
     */
    fun createAdRequest(
        sspName: String,
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        start: Long,
        override: AdSettings?,
        autoTimeout: Boolean
    ): CrackleAdListener {
        // This flag is shared by the timeout callback and the returned listener. The timeout side
        // acts only if it is the first to set the flag.
        val returned = AtomicBoolean(false)
        // A timeout is armed only when the unit has a nonzero timeout, there is no override (which
        // covers in-house loads) and the caller asks for it.
        if (adUnit.timeoutMillis != 0L && override == null && autoTimeout) {
            // With one request at a time, each SSP gets its own timeout that moves on to the next
            // one. With parallel requests, only the request at index 0 arms a timer, and it goes
            // straight to the fallback.
            if (adUnit.requestCount == 1) {
                Handler(Looper.getMainLooper()).postDelayed({
                    handleSspTimeout(returned, sspName, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)
                }, adUnit.timeoutMillis)
            } else if (index == 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    handleDelayedLoad(reqId, returned, context, adUnit, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)
                }, adUnit.timeoutMillis)
            }
        }
        // The format decides which listener type wraps the caller's listener. Both types receive
        // the same chain state and flag.
        if (adUnit.isInterstitial) return InterstitialAdListener(reqId, bid, sspName, isFirst, callback, returned, adUnit, start, context, listener, floor, index, total, sspCount, showLoading, sequence, timeout, override)
        return ForwardingAdListener(reqId, bid, sspName, isFirst, callback, returned, adUnit, start, context, listener, floor, index, total, sspCount, showLoading, sequence, timeout, override)
    }

    /**
     * Runs when the batch timer of a parallel load fires.
     */
    fun handleDelayedLoad(
        reqId: String,
        returned: AtomicBoolean,
        context: Context,
        adUnit: AdUnitInfo,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?
    ) {
        // A blank request id, or a flag already set by the listener, means there is nothing to do.
        if (isBlank(reqId) || returned.getAndSet(true)) return
        // The price is reset to 0.0 because the fallback only needs the request context.
        loadWithFallback(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, 0.0, bid, showLoading, sequence, timeout, override)
    }

    /**
     * Sends one concrete interstitial or app-open request to the given SSP, using adId as the
     * network ad unit.
     */
    fun loadSspAppOpenAd(
        ssp: SSP,
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?,
        adId: String,
        price: Double,
        bid: AdResult,
        startCooldown: Boolean
    ) {
        // The start time is taken now so the listener can measure this request, and autoTimeout is
        // always on for requests made here.
        val listener2 = createAdRequest(ssp.name, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, System.currentTimeMillis(), override, true)
        val entry = SspImpressionLambda(context, adUnit, ssp, override)
        val ext = SspPriceReporter(adUnit, ssp)
        // An override supplies the six creative fields as a list; otherwise the bid's extras are
        // passed through unchanged.
        val tags: Any = override?.let {
            listOf(it.headline, it.body, it.iconUrl, it.imageUrl, it.clickUrl, it.ctaText)
        } ?: bid.bidExtras
        if (adUnit.isInterstitial) {
            // The extra FSN ad unit id is looked up only for SSPs that support it; the rest get an
            // empty id.
            val fsnAdUnitId = if (ssp.isFSNSupported()) getFloorPriceAdUnitId(adUnit, context, ssp.name, price, isFsn = true) else ""
            ssp.loadInterstitialAd(context, adId, listener2, entry, ext, price, tags,
                Utils.buildRequestBundle(context, ssp, adId, floor, sequence, isFirst),
                adUnit.extras, fsnAdUnitId, adUnit.requestId)
        } else {
            ssp.loadAppOpenAd(context, adId, listener2, entry, ext, price, tags,
                Utils.buildRequestBundle(context, ssp, adId, floor, sequence, isFirst),
                adUnit.extras, adUnit.requestId)
        }
        // Only non-bidding loads start a cooldown, so loadAds leaves this SSP out until the
        // cooldown ends.
        if (startCooldown) {
            SspCooldown.start(ssp.name, adUnit)
        }
        AdStats.recordSspRequest(adUnit.requestId, ssp.name, isFirst)
    }

    /**
     * Counts one failed SSP for the request id and falls back only when the count reaches the
     * number of SSPs expected to fail.
     */
    fun tryLoadSsp(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        price: Double,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?
    ) {
        incrementErrorCounter(reqId)
        // Serial loads wait for every SSP; parallel loads wait for at most one batch. For example,
        // requestCount 3 with sspCount 5 needs 3 failures, and requestCount 1 with sspCount 4
        // needs 4.
        val required = if (adUnit.requestCount == 1) sspCount else minOf(sspCount, adUnit.requestCount)
        // The exact match makes the fallback fire once. Removing the counter lets a later round
        // for the same id start again from zero.
        if (getErrorCounter(reqId) == required) {
            removeErrorCounter(reqId)
            loadWithFallback(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)
        }
    }

    /**
     * Moves the chain past an SSP that timed out or had no ad unit. A valid bid from another SSP
     * can win early, otherwise the next ranked SSP is tried, and the bid is the last resort.
     */
    fun handleSspTimeout(
        returned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?
    ) {
        // The flag is set here, so a late listener result cannot act again through this path.
        if (isBlank(reqId) || returned.getAndSet(true)) return
        // On a first load, a valid bid held by a different SSP is used at once at the bid price,
        // without trying the rest of the ranked list.
        if (isFirst && isBidValid(bid) && bid.sspName != sspName) {
            val ssp = synchronized(Utils.sspMap) { Utils.sspMap[bid.sspName] }
            if (ssp != null) {
                loadFromSsp(ssp, context, adUnit, reqId, listener, floor, true, callback, index, total, sspCount, bid.price, bid, showLoading, sequence, timeout, override)
            }
        } else if (index < total - 1) {
            // Restarts selection at the next ranked position with the timed-out SSP taken out of
            // the bid, and the polling counter reset to 0.
            loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, 0, index + 1, withoutSsp(bid, sspName), showLoading,
                AdErrors.internalError, timeout)
        } else if (isBidValid(bid) && bid.sspName != sspName) {
            val ssp = synchronized(Utils.sspMap) { Utils.sspMap[bid.sspName] }
            if (ssp != null) {
                loadFromSsp(ssp, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid.price, bid, showLoading, sequence, timeout, override)
            }
        }
    }

    /**
     * Picks the usable SSPs and decides between a bidding round, a window of ranked requests, the
     * bid winner, and the fallback. fillRate is the start position in the ranked list.
     */
    fun loadAds(
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        retry: Int,
        fillRate: Int,
        bid: AdResult,
        showLoading: Boolean,
        error: AdsError,
        timeout: Int
    ) {
        // An SSP qualifies only if the unit lists it, it is not the in-house SSP, it supports the
        // format or bidding, it has a floor-priced ad unit at the highest of floor, bid price and
        // minimum price, and it is not cooling down. An empty result becomes null.
        val loaded = synchronized(Utils.sspMap) {
            Utils.sspMap.entries
                .filter { it.key in adUnit.sspNames && it.key != "13" }
                .filter { (_, ssp) -> (if (adUnit.isInterstitial) ssp.isInterstitialSupported() else ssp.isAppOpenSupported()) || ssp.isBidSupported() }
                .filter { (name, _) ->
                    isFloorPriceAvailable(adUnit, context, name, max(floor, max(bid.price, adUnit.minPrice)))
                }
                .filter { (name, _) -> !SspCooldown.isCoolingDown(name, adUnit) }
                .takeIf { it.isNotEmpty() }
        }

        if (loaded != null) {
            // A bidding round runs only for serial loads with no bid yet. showLoading is false
            // only until that round ends, so the round cannot repeat.
            if (adUnit.requestCount == 1 && bid.sspName.isEmpty() && !showLoading) {
                val bidSsps = loaded.filter { it.value.isBidSupported() }.map { it.value }.toMutableList()

                if (bidSsps.isNotEmpty()) {
                    val auction = buildAuction(bidSsps, adUnit, "", bid, floor)
                    // Both outcomes reenter loadAds with showLoading set to true. An error keeps
                    // the old bid; a success replaces it.
                    BidManager.loadBids(context, auction, adUnit, isFirst,
                        { err: AdsError ->
                            loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, retry, fillRate, bid, true, err, timeout)
                        },
                        { newBid: AdResult ->
                            loadAds(context, adUnit, reqId, listener, floor, isFirst, callback, retry, fillRate, newBid, true, error, timeout)
                        })
                    return
                }
            }

            // Serial loads leave bidding SSPs out of the ranked list because their result arrives
            // through the bid; parallel loads rank every SSP.
            val auction = if (adUnit.requestCount == 1) {
                loaded.filterNot { it.value.isBidSupported() }.map { it.value }.toMutableList()
            } else {
                loaded.map { it.value }.toMutableList()
            }

            val built = buildAuction(auction, adUnit, reqId, bid, floor)

            // Bidding SSPs other than the current winner are only added to the sequence string
            // below.
            val waterfallAdapters = loaded.filter {
                it.value.isBidSupported() && it.value.name != bid.sspName
            }.map { it.value }.toMutableList()

            // The sequence is the SSP names joined with no separator, for example bid winner "A",
            // ranked "B","C" and other bidder "D" give "ABCD".
            val totalAdapters = if (adUnit.requestCount == 1) {
                buildString {
                    append(bid.sspName)
                    built.forEach { append(it.ssp.name) }
                    waterfallAdapters.forEach { append(it.name) }
                }
            } else {
                built.joinToString("") { it.ssp.name }
            }

            // The bid winner counts as one more SSP that can fail, which tryLoadSsp relies on.
            val sspCount = built.size + if (bid.sspName.isNotEmpty()) 1 else 0

            // While ranked positions remain, requestCount of them are sent from fillRate on.
            if (fillRate < built.size) {
                // For example, requestCount 2, fillRate 0 and three ranked SSPs send positions 0
                // and 1, and the third is reached later through handleSspTimeout.
                val limit = adUnit.requestCount + fillRate
                for (i in fillRate until limit) {
                    val ad = built.getOrNull(i) ?: continue
                    loadFromSsp(ad.ssp, context, adUnit, reqId, listener, floor, isFirst, callback, i, built.size, sspCount, ad.bidPrice, bid, showLoading, totalAdapters, timeout, null)
                }
                return
            }
            // Once the ranked list is used up, a valid bid is loaded only if its SSP still passes
            // the filters above.
            if (isBidValid(bid)) {
                val sspEntry = loaded.firstOrNull { it.key == bid.sspName }?.value
                if (sspEntry != null) {
                    loadFromSsp(sspEntry, context, adUnit, reqId, listener, floor, isFirst, callback, fillRate, built.size, sspCount, bid.price, bid, showLoading, totalAdapters, timeout, null)
                    return
                }
            }
            // An empty sequence is passed because no ranked request is running.
            loadWithFallback(context, adUnit, reqId, listener, floor, isFirst, callback, fillRate, built.size, sspCount, 0.0, bid, showLoading, "", timeout, null)
        } else {
            // No SSP ready yet: poll again, up to 20 times
            if (retry < 20) {
                // 20 polls at 200 ms wait about 4 seconds for an SSP to qualify.
                Utils.handler.postDelayed({
                    retryLoadAds(context, adUnit, reqId, listener, floor, isFirst, callback, retry, fillRate, bid, showLoading, error, timeout)
                }, 200L)
            } else {
                // A total and SSP count of 0 mark that no SSP was ever chosen.
                loadWithFallback(context, adUnit, reqId, listener, floor, isFirst, callback, fillRate, 0, 0, 0.0, bid, showLoading, "", timeout, null)
            }
        }
    }

    /**
     * Turns a chosen SSP into a request, either through a single-SSP bid or directly, or counts it
     * as failed when it has no ad unit.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adUnit: AdUnitInfo,
        reqId: String,
        listener: CrackleAdListener?,
        floor: Double,
        isFirst: Boolean,
        callback: () -> Unit,
        index: Int,
        total: Int,
        sspCount: Int,
        price: Double,
        bid: AdResult,
        showLoading: Boolean,
        sequence: String,
        timeout: Int,
        override: AdSettings?
    ) {
        // A serial bidding SSP uses the ad unit from the bid; every other SSP uses a floor-priced
        // ad unit looked up for this price.
        val opt = if (ssp.isBidSupported() && adUnit.requestCount == 1) bid.bidAdUnitId else getFloorPriceAdUnitId(adUnit, context, ssp.name, price, isInterstitial = adUnit.isInterstitial)
        if (opt.isNotEmpty() || override != null) {
            // Parallel loads run a separate bid for each bidding SSP at its ranked price.
            if (ssp.isBidSupported() && adUnit.requestCount != 1) {
                // A failed bid counts as a failure of this SSP. A won bid is loaded with the bid's
                // own ad unit and price, and without a cooldown.
                BidManager.loadBids(
                    context, listOf(AdNetworkInfo(ssp, price)), adUnit, isFirst,
                    { _: AdsError ->
                        tryLoadSsp(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)
                    },
                    { newBid: AdResult ->
                        loadSspAppOpenAd(ssp, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, showLoading, sequence, timeout, override,
                            newBid.bidAdUnitId, newBid.price, newBid, false)
                    }
                )
            } else {
                // The override's ad unit, when set, replaces the looked-up one.
                loadSspAppOpenAd(ssp, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, showLoading, sequence, timeout, override,
                    override?.adUnitOverride ?: opt, price, bid, !ssp.isBidSupported())
            }
        } else {
            // With no ad unit id, a serial load moves on at once through handleSspTimeout, whose
            // fresh flag means its guard never blocks.
            if (adUnit.requestCount == 1) {
                handleSspTimeout(AtomicBoolean(false), ssp.name, context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, bid, showLoading, sequence, timeout, override)
            }
            // The failure is counted in both serial and parallel modes.
            tryLoadSsp(context, adUnit, reqId, listener, floor, isFirst, callback, index, total, sspCount, price, bid, showLoading, sequence, timeout, override)
        }
    }
}
