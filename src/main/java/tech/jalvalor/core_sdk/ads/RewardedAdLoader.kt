/*
 * Runs one rewarded or rewarded-interstitial request across the SSPs in AdCacheManager.sspMap.
 * requestAds picks eligible SSPs, may first run a bid round when adUnitInfo.t is 1, then starts t
 * waterfall entries via loadFromSsp, which resolves an ad unit id for loadSspAd. Failures re-enter
 * through onSspLoadFailed, which advances startIndex or loads the bid winner, or through
 * tryLoadInOrder, which counts errors per adRequestId. loadWithFallback, reached from several of
 * these paths, tries an in-house load on SSP "13", schedules a delayed retry and completes timer
 * requests. A per-load AtomicBoolean lets only the first of a timeout or a failure report
 * continue.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidManager
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.InHouse
import tech.jalvalor.core_sdk.core.RetryPolicy
import tech.jalvalor.core_sdk.core.SspCooldown
import tech.jalvalor.core_sdk.core.withoutSsp
import tech.jalvalor.core_sdk.core.getFloorPriceAdUnitId
import tech.jalvalor.core_sdk.core.getInHouseInfo
import tech.jalvalor.core_sdk.core.isBidValid
import tech.jalvalor.core_sdk.core.isFloorPriceAvailable
import tech.jalvalor.core_sdk.core.isRequestCompleted
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Both aliases name this same class, so SSP and rewarded-interstitial callers run identical code;
 * the format difference is resolved per ad unit through isRewardedInterstitial.
 */
internal typealias SspRewardedLoader = RewardedAdLoader
internal typealias RewardedInterstitialAdLoader = RewardedAdLoader

/**
 * Compares the stored format string with the enum constant's name, so a format of "RI" switches
 * both the support check in requestAds and the SSP load call in loadSspAd to the
 * rewarded-interstitial variants.
 */
private val AdUnitInfo.isRewardedInterstitial get() = format == AdFormat.RI.name

/**
 * Holds no fields; each request's state travels in the parameter lists, and the companion
 * functions reach instance methods through CrackleRewardedAd.loader.
 */
internal class RewardedAdLoader {

    /**
     * Here adCount counts the 200 ms polls spent waiting for an eligible SSP, startIndex is the
     * waterfall position to start from, and adResult carries the bid result, with an empty n
     * before any bidding. adsError is only forwarded on re-entry and is not read otherwise in this
     * method.
     */
    fun requestAds(
        context: Context, adUnitInfo: AdUnitInfo, adRequestId: String,
        listener: CrackleAdListener?, rewardListener: CrackleUserRewardListener?,
        ecpm: Double, isRequestedByTimer: Boolean, onAdLoadCompleted: () -> Unit,
        adCount: Int, startIndex: Int, adResult: AdResult, isRisRewarded: Boolean,
        adsError: AdsError, retryAttempt: Int
    ) {
        // "13" is the in-house SSP, which is only used as a fallback
        val sspNetworks = synchronized(AdCacheManager.sspMap) {
            // An SSP is eligible only if adUnitInfo.h contains its key, it is not "13", it
            // supports this format or bidding, and isFloorPriceAvailable passes at the highest of
            // ecpm, adResult.p and adUnitInfo.f; for example ecpm 0.5, p 1.2 and f 0.8 check at
            // 1.2.
            AdCacheManager.sspMap.entries.filter {
                adUnitInfo.h.contains(it.key) &&
                        it.key != "13" &&
                        ((if (adUnitInfo.isRewardedInterstitial) it.value.isRewardedInterstitialSupported() else it.value.isRewardedSupported()) || it.value.isBidSupported()) &&
                        isFloorPriceAvailable(adUnitInfo, context, it.key, maxOf(ecpm, adResult.p, adUnitInfo.f))
            }.filter { (sspKey, _) ->
                val inCooldown = SspCooldown.isInCooldown(sspKey, adUnitInfo)
                // Cooldown is checked after the other filters; takeIf turns an empty result into
                // null, so the single null check below covers both no configured SSP and every SSP
                // cooling down.
                !inCooldown
            }.takeIf { it.isNotEmpty() }
        }

        if (sspNetworks == null) {
            // No eligible SSP: poll again on AdCacheManager.handler after 200 ms with every other
            // argument kept. Starting from adCount 0, calls 0 to 19 each post a poll and the call
            // with adCount 20 goes to fallback, roughly 4 seconds later.
            if (adCount < 20) {
                AdCacheManager.handler.postDelayed({
                    requestAds(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        ecpm,
                        isRequestedByTimer,
                        onAdLoadCompleted,
                        adCount + 1,
                        startIndex,
                        adResult,
                        isRisRewarded,
                        adsError,
                        retryAttempt
                    )
                }, 200)
            } else {
                // Fallback with zero totals, fpPrice 0.0, empty ssspIds and null inHouse, so
                // loadWithFallback still tries the in-house SSP before scheduling a retry.
                loadWithFallback(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    ecpm,
                    isRequestedByTimer,
                    onAdLoadCompleted,
                    startIndex,
                    0,
                    0,
                    0.0,
                    adResult,
                    isRisRewarded,
                    "",
                    retryAttempt,
                    null
                )
            }
            // Without this return the code below would run on a null list; the posted poll or the
            // fallback now owns the request.
            return
        }

        // The bid round runs once per request. Both of its callbacks re-enter with the
        // isRisRewarded argument set to true, so this branch is skipped the second time.
        if (adUnitInfo.t == 1 && adResult.n.isEmpty() && !isRisRewarded) {
            // Only bid-capable SSPs join the bid round; calculatePrices gets an empty request id
            // here, unlike the waterfall call below, which passes adRequestId.
            val bidNetworks = sspNetworks
                .filter { it.value.isBidSupported() }
                .map { it.value }
                .toMutableList()
            // If no eligible SSP supports bidding, the waterfall starts right away with adResult
            // unchanged.
            if (bidNetworks.isNotEmpty()) {
                val bidAdNetworks = AdPriceCalculator.calculatePrices(
                    bidNetworks,
                    adUnitInfo,
                    "",
                    adResult,
                    ecpm
                )
                // On failure adResult stays as it was and the error rides in adsError; on success
                // bidResult replaces adResult, so later steps read bidResult's n, p, i and o.
                BidManager.loadBids(
                    context,
                    bidAdNetworks,
                    adUnitInfo,
                    isRequestedByTimer,
                    onFailed = { error ->
                        requestAds(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            ecpm,
                            isRequestedByTimer,
                            onAdLoadCompleted,
                            adCount,
                            startIndex,
                            adResult,
                            true,
                            error,
                            retryAttempt
                        )
                    },
                    onSuccess = { bidResult ->
                        requestAds(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            ecpm,
                            isRequestedByTimer,
                            onAdLoadCompleted,
                            adCount,
                            startIndex,
                            bidResult,
                            true,
                            adsError,
                            retryAttempt
                        )
                    }
                )
                // The waterfall starts only when loadBids calls back through one of the lambdas
                // above.
                return
            }
        }

        // With t equal to 1, bid-capable SSPs stay out of the waterfall because they compete
        // through adResult; otherwise every eligible SSP is a waterfall entry and loadFromSsp runs
        // a one-network bid for the bid-capable ones.
        val orderedSsps = if (adUnitInfo.t == 1) {
            sspNetworks
                .filter { !it.value.isBidSupported() }
                .map { it.value }
                .toMutableList()
        } else {
            sspNetworks.map { it.value }.toMutableList()
        }
        // calculatePrices yields AdNetworkInfo entries holding an ssp and a price; startIndex and
        // the loop below index into this list, and its size is passed down as totalNumberOfAds.
        val orderedNetworks = AdPriceCalculator.calculatePrices(
            orderedSsps,
            adUnitInfo,
            adRequestId,
            adResult,
            ecpm
        )
        // Bid-capable SSPs other than the one named by adResult.n; this list is used only to build
        // ssspIds.
        val bidSsps = sspNetworks
            .filter { it.value.isBidSupported() && it.value.name != adResult.n }
            .map { it.value }
            .toMutableList()
        // ssspIds concatenates SSP names with no separator. With t 1, n "A", waterfall "B","C" and
        // other bidders "D" it is "ABCD"; otherwise only waterfall names, such as "BC". It ends up
        // in the request bundle built in loadSspAd.
        val ssspIds = if (adUnitInfo.t == 1) {
            buildString {
                append(adResult.n)
                orderedNetworks.forEach { append(it.ssp.name) }
                bidSsps.forEach { append(it.name) }
            }
        } else {
            orderedNetworks.joinToString("") { it.ssp.name }
        }
        // One extra attempt counts the bid winner when adResult.n is set: three waterfall entries
        // plus a winner give totalWaterfallAttempts 4, which reaches tryLoadInOrder as adCount.
        val bidIncrement = if (adResult.n.isNullOrEmpty()) 0 else 1
        val totalWaterfallAttempts = orderedNetworks.size + bidIncrement

        // Past the end of the waterfall: load the bid winner, priced at adResult.p, if isBidValid
        // passes and its SSP is still in the eligible list; a winner filtered out, for example by
        // cooldown, falls through to loadWithFallback.
        if (startIndex >= orderedNetworks.size) {
            if (isBidValid(adResult)) {
                sspNetworks.firstOrNull { it.key == adResult.n }?.let {
                    // startIndex, waterfall size and totalWaterfallAttempts pass through
                    // unchanged; if this winner then fails, onSspLoadFailed finds startIndex at or
                    // past the last entry and its winner checks fail because the failed SSP is the
                    // winner, so nothing further starts there.
                    CrackleRewardedAd.loader.loadFromSsp(
                        it.value,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        ecpm,
                        isRequestedByTimer,
                        onAdLoadCompleted,
                        startIndex,
                        orderedNetworks.size,
                        totalWaterfallAttempts,
                        adResult.p,
                        adResult,
                        isRisRewarded,
                        ssspIds,
                        retryAttempt,
                        null
                    )
                    return
                }
            }

            // No usable winner: hand over to fallback with ssspIds reset to empty.
            loadWithFallback(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                startIndex,
                orderedNetworks.size,
                totalWaterfallAttempts,
                0.0,
                adResult,
                isRisRewarded,
                "",
                retryAttempt,
                null
            )
            return
        }

        // Starts t consecutive entries at once: with t 2 and startIndex 0 it loads entries 0 and
        // 1, and getOrNull stops early at the list end. Each load gets its own index as
        // startIndex, the waterfall size as totalNumberOfAds and totalWaterfallAttempts as
        // adCount.
        var index = startIndex
        val end = startIndex + adUnitInfo.t
        while (index < end) {
            val network = orderedNetworks.getOrNull(index) ?: break
            CrackleRewardedAd.loader.loadFromSsp(
                network.ssp,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                index,
                orderedNetworks.size,
                totalWaterfallAttempts,
                network.price,
                adResult,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                null
            )
            index++
        }
    }

    /**
     * Continues after one SSP failed or timed out. With totalNumberOfAds 3, a failure at
     * startIndex 0 or 1 re-enters requestAds one step further; at startIndex 2 it loads the bid
     * winner only if one is valid and differs from the failed SSP. Otherwise this method starts
     * nothing.
     */
    fun onSspLoadFailed(
        hasReturnedLoadStatus: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        ecpm: Double,
        isRequestedByTimer: Boolean,
        onAdLoadCompleted: () -> Unit,
        startIndex: Int,
        totalNumberOfAds: Int,
        adCount: Int,
        adResult: AdResult,
        isRisRewarded: Boolean,
        ssspIds: String,
        retryAttempt: Int,
        inHouse: InHouse?
    ) {
        // getAndSet makes this one-shot per flag: whichever of the timeout posted in
        // createRequestContext or another report arrives first proceeds, and later ones return. A
        // completed request also stops here.
        if (isRequestCompleted(adRequestId) || hasReturnedLoadStatus.getAndSet(true)) return

        // A timer request with a valid winner other than the failed SSP skips the rest of the
        // waterfall and loads that winner immediately.
        if (isRequestedByTimer && isBidValid(adResult) && adResult.n != sspName) {
            val winnerName = adResult.n
            // Looked up under the sspMap lock; if the winner has no map entry, nothing further is
            // started from here.
            synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[winnerName] }?.let { winnerSsp ->
                CrackleRewardedAd.loader.loadFromSsp(
                    winnerSsp,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    ecpm,
                    true,
                    onAdLoadCompleted,
                    startIndex,
                    totalNumberOfAds,
                    adCount,
                    adResult.p,
                    adResult,
                    isRisRewarded,
                    ssspIds,
                    retryAttempt,
                    inHouse
                )
            }
        } else if (startIndex < totalNumberOfAds - 1) {
            // adCount restarts at 0, so the 200 ms polling budget is fresh for the next step;
            // adResult goes through withoutSsp with the failed name, and AdErrors.internalError is
            // passed as the error.
            requestAds(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                0,
                startIndex + 1,
                withoutSsp(adResult, sspName),
                isRisRewarded,
                AdErrors.internalError,
                retryAttempt
            )
        } else if (isBidValid(adResult) && adResult.n != sspName) {
            // Last waterfall entry failed: only a valid winner from a different SSP is tried.
            val winnerName = adResult.n
            synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[winnerName] }?.let { winnerSsp ->
                CrackleRewardedAd.loader.loadFromSsp(
                    winnerSsp,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    ecpm,
                    isRequestedByTimer,
                    onAdLoadCompleted,
                    startIndex,
                    totalNumberOfAds,
                    adCount,
                    adResult.p,
                    adResult,
                    isRisRewarded,
                    ssspIds,
                    retryAttempt,
                    inHouse
                )
            }
        }
    }

    /**
     * Starts one SSP load. The ad unit id comes from the floor-price table at fpPrice, except for
     * a bid-capable SSP when t is 1, where the bid round's adResult.i is used. An inHouse value
     * bypasses the empty-id check and supplies its own c as the cache key.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        ecpm: Double,
        isRequestedByTimer: Boolean,
        onAdLoadCompleted: () -> Unit,
        startIndex: Int,
        totalNumberOfAds: Int,
        adCount: Int,
        fpPrice: Double,
        adResult: AdResult,
        isRisRewarded: Boolean,
        ssspIds: String,
        retryAttempt: Int,
        inHouse: InHouse?
    ) {
        val adUnitId = if (!ssp.isBidSupported() || adUnitInfo.t != 1) {
            getFloorPriceAdUnitId(adUnitInfo, context, ssp.name, fpPrice)
        } else {
            adResult.i
        }

        // No usable id and not in-house. With t 1 the failure is also reported through
        // onSspLoadFailed with a fresh AtomicBoolean, so only isRequestCompleted can stop that
        // report; then tryLoadInOrder counts it as a failed load in every mode.
        if (adUnitId.isEmpty() && inHouse == null) {
            if (adUnitInfo.t == 1) {
                onSspLoadFailed(
                    AtomicBoolean(false),
                    ssp.name,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    ecpm,
                    isRequestedByTimer,
                    onAdLoadCompleted,
                    startIndex,
                    totalNumberOfAds,
                    adCount,
                    adResult,
                    isRisRewarded,
                    ssspIds,
                    retryAttempt,
                    inHouse
                )
            }
            tryLoadInOrder(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                startIndex,
                totalNumberOfAds,
                adCount,
                fpPrice,
                adResult,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                inHouse
            )
            return
        }

        // A bid-capable SSP in the waterfall (t not 1) runs a bid of its own at fpPrice. Failure
        // counts as an error through tryLoadInOrder; success loads with the bid's i and p and
        // starts no cooldown.
        if (ssp.isBidSupported() && adUnitInfo.t != 1) {
            BidManager.loadBids(
                context,
                listOf(AdNetworkInfo(ssp, fpPrice)),
                adUnitInfo,
                isRequestedByTimer,
                onFailed = {
                    tryLoadInOrder(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        ecpm,
                        isRequestedByTimer,
                        onAdLoadCompleted,
                        startIndex,
                        totalNumberOfAds,
                        adCount,
                        fpPrice,
                        adResult,
                        isRisRewarded,
                        ssspIds,
                        retryAttempt,
                        inHouse
                    )
                },
                onSuccess = { bidResult ->
                    loadSspAd(
                        ssp,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        ecpm,
                        isRequestedByTimer,
                        onAdLoadCompleted,
                        startIndex,
                        totalNumberOfAds,
                        adCount,
                        isRisRewarded,
                        ssspIds,
                        retryAttempt,
                        inHouse,
                        bidResult.i,
                        bidResult.p,
                        bidResult,
                        startCooldown = false
                    )
                }
            )
            return
        }

        // Plain load: in-house c if present, else the resolved id. Only non-bid SSPs start a
        // cooldown, which makes requestAds skip them for this ad unit while it lasts.
        loadSspAd(
            ssp,
            context,
            adUnitInfo,
            adRequestId,
            listener,
            rewardListener,
            ecpm,
            isRequestedByTimer,
            onAdLoadCompleted,
            startIndex,
            totalNumberOfAds,
            adCount,
            isRisRewarded,
            ssspIds,
            retryAttempt,
            inHouse,
            inHouse?.c ?: adUnitId,
            fpPrice,
            adResult,
            startCooldown = !ssp.isBidSupported()
        )
    }

    /**
     * Companion functions are callable from timer lambdas; they reach instance methods through
     * CrackleRewardedAd.loader.
     */
    companion object {
        internal fun loadSspAd(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            inHouse: InHouse?,
            cacheKey: String,
            fpPrice: Double,
            adResult: AdResult,
            startCooldown: Boolean
        ) {
            // The listener delegate gets the current time as createdAt and has its timeout
            // enabled.
            val adListener = createRequestContext(
                ssp.name,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                startIndex,
                totalNumberOfAds,
                adCount,
                adResult,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                System.currentTimeMillis(),
                inHouse,
                true
            )
            // A fresh impression listener and price reporter are built for every load, bound to
            // this SSP and ad unit.
            val impressionListener = SspImpressionLambda(context, adUnitInfo, ssp, inHouse)
            val bidRevenueListener = SspPriceReporter(adUnitInfo, ssp)
            // Six in-house fields in this fixed order, or adResult.o when inHouse is null. The
            // bound method reference then picks loadRewardedInterstitialAd or loadRewardedAd by
            // format; both take the floor-price id resolved with isInterstitial true, a bundle
            // built from cacheKey, ecpm and ssspIds, adUnitInfo.v, an FSN id or an empty string,
            // and adUnitInfo.b.
            val bidPayloads = inHouse?.let { listOf(it.d, it.e, it.f, it.l, it.m, it.n) } ?: adResult.o
            (if (adUnitInfo.isRewardedInterstitial) ssp::loadRewardedInterstitialAd else ssp::loadRewardedAd)(
                context,
                cacheKey,
                adListener,
                impressionListener,
                bidRevenueListener,
                fpPrice,
                bidPayloads,
                getFloorPriceAdUnitId(
                    adUnitInfo,
                    context,
                    ssp.name,
                    fpPrice,
                    isInterstitial = true
                ),
                AdCacheManager.buildRequestBundle(
                    context,
                    ssp,
                    cacheKey,
                    ecpm,
                    ssspIds,
                    isRequestedByTimer
                ),
                adUnitInfo.v,
                if (ssp.isFSNSupported()) {
                    getFloorPriceAdUnitId(
                        adUnitInfo,
                        context,
                        ssp.name,
                        fpPrice,
                        isFsn = true
                    )
                } else { "" },
                adUnitInfo.b
            )
            // Cooldown and stats are recorded as soon as the SSP call returns, whatever the load's
            // eventual outcome.
            if (startCooldown) {
                SspCooldown.startCooldown(ssp.name, adUnitInfo)
            }
            AdStats.recordSspRequest(
                adUnitInfo.b,
                ssp.name,
                isRequestedByTimer
            )
        }

        /**
         * Counts one failed load for adRequestId and falls back once the count equals
         * effectiveCount. With t 1 that is adCount, e.g. 4 failures when totalWaterfallAttempts is
         * 4; otherwise min(adCount, t), so t 2 with adCount 5 falls back on the second failure.
         * Only the failure that hits the count exactly triggers it, and the counter is removed
         * first.
         */
        internal fun tryLoadInOrder(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            fpPrice: Double,
            adResult: AdResult,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            inHouse: InHouse?
        ) {
            ErrorCounter.incrementErrorCounter(adRequestId)
            val effectiveCount =
                if (adUnitInfo.t == 1) { adCount } else { min(adCount, adUnitInfo.t) }

            if (ErrorCounter.getErrorCounter(adRequestId) == effectiveCount) {
                ErrorCounter.removeErrorCounter(adRequestId)
                loadWithFallback(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    ecpm,
                    isRequestedByTimer,
                    onAdLoadCompleted,
                    startIndex,
                    totalNumberOfAds,
                    adCount,
                    fpPrice,
                    adResult,
                    isRisRewarded,
                    ssspIds,
                    retryAttempt,
                    inHouse
                )
            }
        }

        /**
         * Builds the delegate for one SSP load and, when adUnitInfo.aq is non-zero, the load is
         * not in-house and scheduleTimeout is true, posts a timeout of aq milliseconds on the main
         * looper. With t 1 the timeout goes through handleSspFailure to onSspLoadFailed; otherwise
         * it goes to loadWithFallback.
         */
        internal fun createRequestContext(
            sspKey: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            adResult: AdResult,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            createdAt: Long,
            inHouse: InHouse?,
            scheduleTimeout: Boolean
        ): AdListenerDelegate {
            // One flag per SSP load, shared by the timeout lambda and the delegate returned below;
            // the timeout proceeds only if its getAndSet finds it false.
            val hasReturnedLoadStatus = AtomicBoolean(false)
            if (adUnitInfo.aq != 0L && inHouse == null && scheduleTimeout) {
                if (adUnitInfo.t == 1) {
                    // A new Handler on the main looper each time, so the timeout runs on the main
                    // thread whichever thread made the request.
                    Handler(
                        Looper.getMainLooper()
                    ).postDelayed(
                        {
                            handleSspFailure(
                                hasReturnedLoadStatus,
                                sspKey,
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                rewardListener,
                                ecpm,
                                isRequestedByTimer,
                                onAdLoadCompleted,
                                startIndex,
                                totalNumberOfAds,
                                adCount,
                                adResult,
                                isRisRewarded,
                                ssspIds,
                                retryAttempt,
                                inHouse
                            )
                        },
                        adUnitInfo.aq
                    )
                } else if (startIndex == 0) {
                    // In this mode only the load whose startIndex is 0 gets a timer; loads at
                    // higher indexes have none.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            loadIfNotReturned(
                                adRequestId,
                                hasReturnedLoadStatus,
                                context,
                                adUnitInfo,
                                listener,
                                rewardListener,
                                ecpm,
                                isRequestedByTimer,
                                onAdLoadCompleted,
                                startIndex,
                                totalNumberOfAds,
                                adCount,
                                adResult,
                                isRisRewarded,
                                ssspIds,
                                retryAttempt,
                                inHouse
                            )
                        },
                        adUnitInfo.aq
                    )
                }
            }
            // The delegate receives every value the chain needs to continue, including the shared
            // flag and createdAt.
            return AdListenerDelegate(
                adRequestId,
                adResult,
                sspKey,
                isRequestedByTimer,
                onAdLoadCompleted,
                hasReturnedLoadStatus,
                adUnitInfo,
                createdAt,
                context,
                listener,
                rewardListener,
                ecpm,
                startIndex,
                totalNumberOfAds,
                adCount,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                inHouse
            )
        }

        /**
         * Bridges the timer lambda to the instance method onSspLoadFailed through
         * CrackleRewardedAd.loader, forwarding every argument unchanged.
         */
        internal fun handleSspFailure(
            hasReturnedLoadStatus: AtomicBoolean,
            sspKey: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            adResult: AdResult,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            inHouse: InHouse?
        ) {
            CrackleRewardedAd.loader.onSspLoadFailed(
                hasReturnedLoadStatus,
                sspKey,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                startIndex,
                totalNumberOfAds,
                adCount,
                adResult,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                inHouse
            )
        }

        /**
         * Timeout target when t is not 1: if the flag is still unset and the request is open, it
         * goes to loadWithFallback with fpPrice 0.0.
         */
        private fun loadIfNotReturned(
            adRequestId: String,
            hasReturnedLoadStatus: AtomicBoolean,
            context: Context,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            adResult: AdResult,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            inHouse: InHouse?
        ) {
            if (isRequestCompleted(adRequestId) || hasReturnedLoadStatus.getAndSet(true)) return

            loadWithFallback(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                ecpm,
                isRequestedByTimer,
                onAdLoadCompleted,
                startIndex,
                totalNumberOfAds,
                adCount,
                0.0,
                adResult,
                isRisRewarded,
                ssspIds,
                retryAttempt,
                inHouse
            )
        }

        /**
         * Without inHouse it first tries SSP "13" with getInHouseInfo at the higher of ecpm and
         * adUnitInfo.f, returning once that load starts; if the info or the map entry is missing
         * it continues. A call that already carries inHouse goes straight to the retry step.
         */
        internal fun loadWithFallback(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            ecpm: Double,
            isRequestedByTimer: Boolean,
            onAdLoadCompleted: () -> Unit,
            startIndex: Int,
            totalNumberOfAds: Int,
            adCount: Int,
            fpPrice: Double,
            adResult: AdResult,
            isRisRewarded: Boolean,
            ssspIds: String,
            retryAttempt: Int,
            inHouse: InHouse?
        ) {
            if (inHouse == null) {
                getInHouseInfo(adUnitInfo, maxOf(ecpm, adUnitInfo.f))?.let { inHouseInfo ->
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }?.let { inHouseSsp ->
                        CrackleRewardedAd.loader.loadFromSsp(
                            inHouseSsp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            ecpm,
                            isRequestedByTimer,
                            onAdLoadCompleted,
                            startIndex,
                            totalNumberOfAds,
                            adCount,
                            fpPrice,
                            adResult,
                            isRisRewarded,
                            ssspIds,
                            retryAttempt,
                            inHouseInfo
                        )
                        return
                    }
                }
            }

            // Retries only while AdCacheManager.hasCapacity passes and retryAttempt is below 2:
            // attempt 0 schedules attempt 1 after getRetryDelay(1), attempt 1 schedules attempt 2
            // after getRetryDelay(2), and attempt 2 schedules nothing.
            if (AdCacheManager.hasCapacity(adUnitInfo) && retryAttempt < 2) {
                AdCacheManager.handler.postDelayed(
                    { retryLoad(context, adUnitInfo, adRequestId, listener, rewardListener, ecpm, retryAttempt) },
                    RetryPolicy.getRetryDelay(retryAttempt + 1)
                )
            }

            // Timer requests complete here even when a retry was just scheduled; the retry runs
            // with isRequestedByTimer false and an empty completion callback.
            if (isRequestedByTimer) {
                onAdLoadCompleted()
            }
        }

        /**
         * Re-enters loadRewardedAd with the same adRequestId, the ecpm passed as price and
         * retryAttempt one higher.
         */
        private fun retryLoad(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            retryAttempt: Int
        ) {
            loadRewardedAd(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                isRequestedByTimer = false,
                retryAttempt = retryAttempt + 1
            )
        }

        /**
         * Entry point for a load. A missing request id defaults to the current time in
         * milliseconds as a string. enforceFrequencyCap receives cacheFunc, routed to
         * dispatchAdLoadComplete, and func, routed to dispatchAdLoadReject; which one runs is
         * decided inside enforceFrequencyCap. The initialized flag passed is the
         * rewarded-interstitial or the rewarded one, chosen by format.
         */
        internal fun loadRewardedAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            rewardListener: CrackleUserRewardListener? = null,
            ecpm: Double = 0.0,
            isRequestedByTimer: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            retryAttempt: Int = 0
        ) {
            FrequencyCapManager.enforceFrequencyCap(
                adUnitInfo = adUnitInfo,
                adViewAdListener = null,
                adManagerListener = listener,
                useAdViewListener = isRequestedByTimer,
                isAdRequestInitiated = if (adUnitInfo.isRewardedInterstitial) CrackleRewardedInterstitialAd.initialized else CrackleRewardedAd.initialized,
                cacheFunc = {
                    CrackleRewardedAd
                        .dispatchAdLoadComplete(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            ecpm,
                            onAdLoadCompleted,
                            retryAttempt
                        )
                },
                func = {
                    CrackleRewardedAd
                        .dispatchAdLoadReject(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            ecpm,
                            isRequestedByTimer,
                            onAdLoadCompleted,
                            retryAttempt
                        )
                }
            )
            // Recorded after enforceFrequencyCap returns, whichever callback it chose.
            AdStats.recordRequest(adUnitInfo.b)
        }
    }
}
