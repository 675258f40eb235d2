/*
 * Runs one ad request across the SSPs of an ad unit. loadWaterfall picks the eligible SSPs from
 * the shared Utils.sspMap and then does one of two things: it sends one bid request for all
 * bidding SSPs, or it loads ranked SSPs in batches of parallelCount, starting at sspCounter.
 * loadSspAd turns each pick into a bid request or a banner load, and createAdListener arms an
 * optional timeout that shares an AtomicBoolean with the listener, so only the first of the two
 * moves the request on. Failures and timeouts reach loadWithFallback, which loads the bid's SSP or
 * advances the counter and re-enters loadWaterfall; loadIfReady counts responses per adRequestId
 * and calls loadAds when a batch is complete. loadAds tries SSP "13" with ad settings, then
 * refreshes, schedules up to two retries through loadAdWithDefaults and reports completion.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdRequestState
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitIdProvider
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdUnitLoader
import tech.jalvalor.core_sdk.core.BidRequester
import tech.jalvalor.core_sdk.core.BidUtils
import tech.jalvalor.core_sdk.core.EventTracker
import tech.jalvalor.core_sdk.core.ResponseCounter
import tech.jalvalor.core_sdk.core.SdkSettings
import tech.jalvalor.core_sdk.core.SspConfig
import tech.jalvalor.core_sdk.core.SspPrice
import tech.jalvalor.core_sdk.core.SspRanker
import tech.jalvalor.core_sdk.core.SspRequestTracker
import tech.jalvalor.core_sdk.core.Utils
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no fields, so all request state travels in the parameters passed between these methods and
 * in the shared trackers (ResponseCounter, SspRequestTracker, AdRequestState).
 */
class SspWaterfallLoader {

    /**
     * Picks the eligible SSPs of the ad unit and starts loading them, either through bidding
     * or as a waterfall starting at [sspCounter].
     */
    fun loadWaterfall(
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        ecpm: Double,
        isCacheRequested: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        waitCount: Int,
        sspCounter: Int,
        crackleInAppBid: AdResult,
        isFirstDruidAd: Boolean,
        adsError: AdsError,
        retryAttempt: Int
    ) {
        // The filter chain runs while holding the lock on Utils.sspMap, so no other block
        // synchronized on the map can change it meanwhile. The banner check uses adFormat[0], so
        // adFormat must not be empty. hasAdUnitId is asked about the highest of ecpm, the bid
        // price and the unit floor: with ecpm 0.5, a bid of 1.2 and a floor of 0.8 it checks 1.2.
        // SSPs already tracked for this ad unit are dropped, and takeIf turns an empty result into
        // null.
        val eligibleSsps = synchronized(Utils.sspMap) {
            // SSP "13" is only loaded through ad settings, never as part of the waterfall
            Utils.sspMap.entries
                .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                .filter { it.value.isBannerAdSupported(adFormat[0]) || it.value.isBidSupported() }
                .filter {
                    AdUnitIdProvider.hasAdUnitId(
                        adUnitInfo, context, it.key,
                        maxOf(ecpm, maxOf(crackleInAppBid.price, adUnitInfo.floorPrice))
                    )
                }
                .filter { !SspRequestTracker.isTracked(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        }

        // Null means no SSP qualified, which leads to the timed recheck at the end of this method.
        if (eligibleSsps != null) {
            // The bid-all path runs only for serial loading (parallelCount 1) with no in-app bid
            // and outside the first Druid ad; if none of the eligible SSPs bids, control falls
            // through to the waterfall below.
            if (adUnitInfo.parallelCount == 1 && crackleInAppBid.sspName.isEmpty() && !isFirstDruidAd) {
                val biddingSsps = eligibleSsps
                    .filter { it.value.isBidSupported() }
                    .map { it.value }
                    .toMutableList()
                if (biddingSsps.isNotEmpty()) {
                    // Ranking here gets an empty request id, and both callbacks receive the whole
                    // request state so that a bid result or an error can continue the flow from
                    // this same sspCounter.
                    val rankedBiddingSsps = SspRanker.rank(biddingSsps, adUnitInfo, "", crackleInAppBid, ecpm)
                    BidRequester.requestBids(
                        context,
                        rankedBiddingSsps,
                        adUnitInfo,
                        isCacheRequested,
                        MediationAdLoadCallback2(
                            context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, waitCount, sspCounter,
                            crackleInAppBid, retryAttempt
                        ),
                        MediationAdLoadErrorCallback(
                            context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, waitCount, sspCounter,
                            adsError, retryAttempt
                        )
                    )
                    // Returning keeps the waterfall from starting alongside the bid request.
                    return
                }
            }

            // In serial mode bidding SSPs stay out of the ranked list, because they are reached
            // through the bid path or the in-app bid; in parallel mode every eligible SSP is
            // ranked.
            val waterfallSsps = if (adUnitInfo.parallelCount == 1) {
                eligibleSsps.filter { !it.value.isBidSupported() }.map { it.value }.toMutableList()
            } else {
                eligibleSsps.map { it.value }.toMutableList()
            }
            val rankedSsps = SspRanker.rank(waterfallSsps, adUnitInfo, adRequestId, crackleInAppBid, ecpm)
            // Bidding SSPs other than the one that made the in-app bid; they only feed the serial
            // sequence string.
            val otherBiddingSsps = eligibleSsps
                .filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.sspName }
                .map { it.value }
                .toMutableList()

            // Names are joined with no separator: bid SSP "A", ranked "B" and "C" and other bidder
            // "D" give "ABCD"; with no bid, the empty sspName adds nothing.
            val sspSequence = if (adUnitInfo.parallelCount == 1) {
                buildString {
                    append(crackleInAppBid.sspName)
                    for (rankedSsp in rankedSsps) {
                        append(rankedSsp.ssp.name)
                    }
                    for (ssp in otherBiddingSsps) {
                        append(ssp.name)
                    }
                }
            } else {
                rankedSsps.joinToString("") { it.ssp.name }
            }
            // The in-app bid counts as one more expected response, so three ranked SSPs plus a bid
            // give 4.
            val expectedResponses = rankedSsps.size + if (crackleInAppBid.sspName.isNotEmpty()) 1 else 0

            if (sspCounter < rankedSsps.size) {
                // Loads the next `parallelCount` SSPs of the waterfall at once
                for (index in sspCounter until adUnitInfo.parallelCount + sspCounter) {
                    // The range can pass the end of the list; with 5 ranked SSPs, sspCounter 3 and
                    // parallelCount 3 the indices are 3, 4 and 5, and index 5 gives null and is
                    // skipped.
                    val rankedSsp = rankedSsps.getOrNull(index)
                    if (rankedSsp != null) {
                        // Each SSP receives its own list index as sspCounter and its ranked price
                        // as floor, so a later fallback resumes after that position.
                        CrackleMediationAdView.helper.loadSspAd(
                            rankedSsp.ssp, context, adFormat, adUnitInfo, adRequestId, listener, ecpm,
                            isCacheRequested, isFirstAdRequest, onAdLoadCompleted, refreshAd, index,
                            rankedSsps.size, expectedResponses, rankedSsp.price, crackleInAppBid,
                            isFirstDruidAd, sspSequence, retryAttempt, null
                        )
                    }
                }
                return
            }

            // The ranked list is used up, so the in-app bid's SSP is loaded, but only if it is
            // still eligible; its entry is found by matching the map key to the bid's sspName, and
            // the bid price becomes the floor.
            if (BidUtils.hasBid(crackleInAppBid)) {
                val bidEntry = eligibleSsps.firstOrNull { it.key == crackleInAppBid.sspName }
                if (bidEntry != null) {
                    val bidSsp = bidEntry.value
                    if (bidSsp != null) {
                        CrackleMediationAdView.helper.loadSspAd(
                            bidSsp, context, adFormat, adUnitInfo, adRequestId, listener, ecpm,
                            isCacheRequested, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter,
                            rankedSsps.size, expectedResponses, crackleInAppBid.price, crackleInAppBid,
                            isFirstDruidAd, sspSequence, retryAttempt, null
                        )
                        return
                    }
                }
            }

            // With nothing ranked left and no loadable bid, loading finishes with floor 0.0 and an
            // empty sequence.
            loadAds(
                context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, rankedSsps.size,
                expectedResponses, 0.0, crackleInAppBid, isFirstDruidAd, "", retryAttempt, null
            )
            return
        }

        // No eligible SSP: try again every 200 ms, up to 20 times
        if (waitCount < 20) {
            // Each recheck repeats the call with waitCount one higher and all other arguments
            // unchanged, so a request that never finds an eligible SSP waits about 20 × 200 ms = 4
            // s before giving up.
            Utils.handler.postDelayed({
                loadWaterfall(
                    context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, waitCount + 1, sspCounter,
                    crackleInAppBid, isFirstDruidAd, adsError, retryAttempt
                )
            }, 200L)
        } else {
            // Giving up passes zero SSPs, zero expected responses, floor 0.0 and an empty
            // sequence, so loadAds can still try ad settings, refresh, retry and report
            // completion.
            loadAds(
                context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, 0, 0, 0.0,
                crackleInAppBid, isFirstDruidAd, "", retryAttempt, null
            )
        }
    }

    /**
     * Moves on after [sspName] gave no result: loads the bid's SSP, or the next SSP of the waterfall.
     */
    fun loadWithFallback(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        ecpm: Double,
        isCacheRequested: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sspCounter: Int,
        sspCount: Int,
        expectedResponses: Int,
        crackleInAppBid: AdResult,
        isFirstDruidAd: Boolean,
        sspSequence: String,
        retryAttempt: Int,
        adSettings: AdSettings?
    ) {
        // The flag is shared by an SSP's listener and its timeout, and getAndSet lets only the
        // first caller through; a cancelled request is ignored entirely.
        if (!AdRequestState.isCancelled(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
            // For a cache request with a bid from another SSP, that SSP is loaded at once instead
            // of continuing the waterfall, and the cache flag is passed as true.
            if (isCacheRequested && BidUtils.hasBid(crackleInAppBid) && crackleInAppBid.sspName != sspName) {
                val ssp = synchronized(Utils.sspMap) {
                    Utils.sspMap[crackleInAppBid.sspName]
                }
                // If the bid's SSP is missing from the map, nothing further happens in this
                // branch.
                if (ssp != null) {
                    CrackleMediationAdView.helper.loadSspAd(
                        ssp, context, adFormat, adUnitInfo, adRequestId, listener, ecpm, true,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                        expectedResponses, crackleInAppBid.price, crackleInAppBid, isFirstDruidAd,
                        sspSequence, retryAttempt, adSettings
                    )
                }
            } else if (sspCounter < sspCount - 1) {
                // More ranked SSPs remain (for sspCount 3, counters 0 and 1 advance, counter 2
                // does not), so the waterfall restarts with a fresh waitCount of 0 at the next
                // position and with the bid adjusted by BidUtils.withoutSsp for the failed SSP.
                loadWaterfall(
                    context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, sspCounter + 1,
                    BidUtils.withoutSsp(crackleInAppBid, sspName), isFirstDruidAd,
                    AdErrors.internalError, retryAttempt
                )
            } else if (BidUtils.hasBid(crackleInAppBid) && crackleInAppBid.sspName != sspName) {
                // At the end of the waterfall the bid's SSP is the last option, unless it is the
                // SSP that just failed; otherwise the call ends with no further load.
                val ssp = synchronized(Utils.sspMap) {
                    Utils.sspMap[crackleInAppBid.sspName]
                }
                if (ssp != null) {
                    CrackleMediationAdView.helper.loadSspAd(
                        ssp, context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                        expectedResponses, crackleInAppBid.price, crackleInAppBid, isFirstDruidAd,
                        sspSequence, retryAttempt, adSettings
                    )
                }
            }
        }
    }

    /**
     * Loads an ad from a specific SSP.
     * Handles both bidding and non-bidding SSPs and falls back when no ad unit id is available.
     */
    fun loadSspAd(
        ssp: SSP,
        context: Context,
        adFormat: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        ecpm: Double,
        isCacheRequested: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        sspCounter: Int,
        sspCount: Int,
        expectedResponses: Int,
        floorPrice: Double,
        crackleInAppBid: AdResult,
        isFirstDruidAd: Boolean,
        sspSequence: String,
        retryAttempt: Int,
        adSettings: AdSettings?
    ) {

        // Non-bidding SSPs and parallel mode look the id up at the floor price; a bidding SSP in
        // serial mode takes the id carried by the in-app bid.
        val adUnitIdFromApi = if (!ssp.isBidSupported() || adUnitInfo.parallelCount != 1) {
            AdUnitIdProvider.getAdUnitId(adUnitInfo, context, ssp.name, floorPrice)
        } else {
            crackleInAppBid.adUnitId
        }

        // Ad settings allow loading even without an ad unit id from the API.
        if (adUnitIdFromApi.isNotEmpty() || adSettings != null) {
            // In parallel mode a bidding SSP gets its own single-entry bid request at this floor,
            // and the result is handled by AdViewLoadLambda2 or BidMatcher.
            if (ssp.isBidSupported() && adUnitInfo.parallelCount != 1) {
                BidRequester.requestBids(
                    context,
                    listOf(SspPrice(ssp, floorPrice)),
                    adUnitInfo,
                    isCacheRequested,
                    AdViewLoadLambda2(
                        context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                        expectedResponses, floorPrice, crackleInAppBid, isFirstDruidAd, sspSequence,
                        retryAttempt, adSettings
                    ),
                    BidMatcher(
                        ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId, listener, ecpm,
                        isCacheRequested, onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                        expectedResponses, isFirstDruidAd, sspSequence, retryAttempt, adSettings
                    )
                )
            } else {
                // The settings' ad unit id wins whenever it is non-null; otherwise the looked-up
                // id is used.
                val adUnitIdValue = adSettings?.adUnitId ?: adUnitIdFromApi
                // The last argument tracks the request only for non-bidding SSPs, which removes
                // them from later waterfall passes of this ad unit.
                loadSspBannerAd(
                    ssp,
                    context,
                    isFirstAdRequest,
                    adUnitInfo,
                    adFormat,
                    adRequestId,
                    listener,
                    ecpm,
                    isCacheRequested,
                    onAdLoadCompleted,
                    refreshAd,
                    sspCounter,
                    sspCount,
                    expectedResponses,
                    isFirstDruidAd,
                    sspSequence,
                    retryAttempt,
                    adSettings,
                    adUnitIdValue,
                    floorPrice,
                    crackleInAppBid,
                    !ssp.isBidSupported()
                )
            }
        } else {
            // No id and no settings: in serial mode a fresh AtomicBoolean lets loadWithFallback
            // pass its guard at once (unless the request is cancelled) and move on from this SSP.
            if (adUnitInfo.parallelCount == 1) {
                loadWithFallback(
                    AtomicBoolean(false),
                    ssp.name,
                    context,
                    adFormat,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    ecpm,
                    isCacheRequested,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    sspCounter,
                    sspCount,
                    expectedResponses,
                    crackleInAppBid,
                    isFirstDruidAd,
                    sspSequence,
                    retryAttempt,
                    adSettings
                )
            }
            // The missing SSP still counts as a response, so a batch waiting on it can complete.
            loadIfReady(
                context, adFormat, adUnitInfo, adRequestId, listener, ecpm,
                isCacheRequested, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, sspCounter, sspCount,
                expectedResponses, floorPrice, crackleInAppBid, isFirstDruidAd, sspSequence, retryAttempt, adSettings
            )
        }
    }

    companion object {
        /**
         * Counts one more SSP response for the request and finishes loading once all expected
         * responses are in.
         */
        @JvmStatic
        fun loadIfReady(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            ecpm: Double,
            isCacheRequested: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspCounter: Int,
            sspCount: Int,
            expectedResponses: Int,
            floorPrice: Double,
            crackleInAppBid: AdResult,
            isFirstDruidAd: Boolean,
            sspSequence: String,
            retryAttempt: Int,
            adSettings: AdSettings?
        ) {
            // The counter is keyed by adRequestId, so concurrent requests keep separate counts.
            ResponseCounter.increment(adRequestId)
            // In parallel mode a batch holds at most parallelCount SSPs; with 4 expected responses
            // and parallelCount 3 the target is 3.
            val allSSPs = if (adUnitInfo.parallelCount == 1) {
                expectedResponses
            } else {
                minOf(expectedResponses, adUnitInfo.parallelCount)
            }

            // The match is on equality and the counter is reset right away, so loadAds runs once
            // per completed batch and the next batch counts from zero.
            if (ResponseCounter.count(adRequestId) == allSSPs) {
                ResponseCounter.reset(adRequestId)
                loadAds(
                    context,
                    adFormat,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    ecpm,
                    isCacheRequested,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    sspCounter,
                    sspCount,
                    expectedResponses,
                    floorPrice,
                    crackleInAppBid,
                    isFirstDruidAd,
                    sspSequence,
                    retryAttempt,
                    adSettings
                )
            }
        }

        /**
         * Requests the ad unit and starts loading it.
         */
        @JvmStatic
        fun loadAdWithDefaults(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            ecpm: Double = 0.0,
            isCacheRequested: Boolean = false,
            isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
            onAdLoadCompleted: () -> Unit = {},
            refreshAd: () -> Unit = {},
            retryAttempt: Int = 0
        ) {
            // The request id defaults to the current time in milliseconds, and each call with
            // defaults gets a new isFirstAdRequest set to false and no cache request; success and
            // fallback continue through the two callbacks built here.
            AdUnitLoader.load(
                adUnitInfo,
                listener,
                null,
                isCacheRequested,
                CrackleMediationAdView.initialized,
                AdUnitFallbackCallback(
                    context, adFormat, adUnitInfo, adRequestId, listener, ecpm, onAdLoadCompleted,
                    refreshAd, retryAttempt
                ),
                AdUnitLoadCallback(
                    context, adFormat, adUnitInfo, adRequestId, listener, ecpm, isCacheRequested,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, retryAttempt
                )
            )
            // The ad request event is recorded after load has been called, whatever its outcome.
            EventTracker.trackAdRequest(adUnitInfo.adUnitId)
        }

        /**
         * Starts loading a banner ad from an SSP with the given ad unit id.
         */
        @JvmStatic
        fun loadSspBannerAd(
            ssp: SSP,
            context: Context,
            isFirstAdRequest: AtomicBoolean,
            adUnitInfo: AdUnitInfo,
            adFormat: List<AdFormat>,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            ecpm: Double,
            isCacheRequested: Boolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspCounter: Int,
            sspCount: Int,
            expectedResponses: Int,
            isFirstDruidAd: Boolean,
            sspSequence: String,
            retryAttempt: Int,
            adSettings: AdSettings?,
            adUnitId: String,
            floorPrice: Double,
            crackleInAppBid: AdResult,
            trackRequest: Boolean
        ) {
            // Outside of the first request, banner sizes are replaced by their default instances
            val sanitizedBannerSize = if (isFirstAdRequest.get() && adUnitInfo.keepSizeOnFirstRequest) {
                // The list is kept as given only when this is the first request and the unit asks
                // to keep its size.
                adFormat
            } else {
                // AB keeps only its width w; formats other than B, LB and AB are passed through
                // unchanged.
                adFormat.map { format ->
                    when (format) {
                        is AdFormat.B -> AdFormat.B()
                        is AdFormat.LB -> AdFormat.LB()
                        is AdFormat.AB -> AdFormat.AB(format.w)
                        else -> format
                    }
                }
            }

            // The listener gets the original adFormat, not the sanitized list, so fallbacks
            // started from it carry the sizes as requested; the start time is taken just before
            // the load.
            val adListener = createAdListener(
                ssp.name, context, adFormat, adUnitInfo, adRequestId, listener,
                ecpm, isCacheRequested, isFirstAdRequest, onAdLoadCompleted, refreshAd,
                sspCounter, sspCount, expectedResponses, crackleInAppBid, isFirstDruidAd,
                sspSequence, retryAttempt, System.currentTimeMillis(), adSettings
            )
            val adUrlParams = SspImpressionLambda(context, adUnitInfo, ssp, adSettings)
            val adShowLambda = SspPriceReporter(adUnitInfo, ssp)

            // With ad settings the six extras come from the settings; otherwise they come from the
            // in-app bid.
            val extras = if (adSettings != null) {
                listOf(
                    adSettings.firstExtra,
                    adSettings.secondExtra,
                    adSettings.thirdExtra,
                    adSettings.fourthExtra,
                    adSettings.fifthExtra,
                    adSettings.sixthExtra
                )
            } else {
                crackleInAppBid.extras
            }

            // Built from the SSP, the ad unit id, ecpm, the sequence string and the cache flag,
            // and passed to the SSP along with the banner sizes.
            val partnerBannerSize =
                Utils.buildRequestInfo(context, ssp, adUnitId, ecpm, sspSequence, isCacheRequested)

            // Loading goes through the SSP's own loadBannerAd; outcomes arrive through adListener,
            // while SspImpressionLambda and SspPriceReporter are passed along for the SSP to use.
            ssp.loadBannerAd(
                context, adUnitId, sanitizedBannerSize, adListener, adUrlParams, adShowLambda,
                floorPrice, extras, partnerBannerSize, adUnitInfo.loadOptions,
                SspConfig.get(ssp.name, adUnitInfo), adUnitInfo.adUnitId, adRequestId
            )

            // Tracking happens after the load call; once tracked, the SSP fails the isTracked
            // filter in loadWaterfall for this ad unit.
            if (trackRequest) {
                SspRequestTracker.track(ssp.name, adUnitInfo)
            }

            // The SSP request event is recorded for every load, tracked or not.
            EventTracker.trackSspRequest(adUnitInfo.adUnitId, ssp.name, isCacheRequested)
        }

        /**
         * Creates the listener of one SSP request and schedules its timeout when the ad unit has one.
         */
        @JvmStatic
        fun createAdListener(
            sspName: String,
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            ecpm: Double,
            isCacheRequested: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspCounter: Int,
            sspCount: Int,
            expectedResponses: Int,
            crackleInAppBid: AdResult,
            isFirstDruidAd: Boolean,
            sspSequence: String,
            retryAttempt: Int,
            startTime: Long,
            adSettings: AdSettings?
        ): AdViewListener {
            // This flag is handed to both the returned listener and the timeout task, which is how
            // whichever of them fires second finds its work already done.
            val isAdStatusReturned = AtomicBoolean(false)
            // A zero timeoutMs or a load driven by ad settings schedules no timeout, so progress
            // then depends only on the listener.
            if (adUnitInfo.timeoutMs != 0L && adSettings == null) {
                if (adUnitInfo.parallelCount == 1) {
                    // Serial mode: after timeoutMs the waterfall moves on from this SSP, unless
                    // the listener has already set the flag.
                    Handler(Looper.getMainLooper()).postDelayed({
                        CrackleMediationAdView.helper.loadWithFallback(
                            isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId,
                            listener, ecpm, isCacheRequested, isFirstAdRequest, onAdLoadCompleted,
                            refreshAd, sspCounter, sspCount, expectedResponses, crackleInAppBid,
                            isFirstDruidAd, sspSequence, retryAttempt, adSettings
                        )
                    }, adUnitInfo.timeoutMs)
                } else if (sspCounter == 0) {
                    // Parallel mode arms one timer only, on the SSP at index 0; if that SSP has
                    // not answered by then, loading finishes at once with floor 0.0, without
                    // waiting for the rest of the batch.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!AdRequestState.isCancelled(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                            loadAds(
                                context,
                                adFormat,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                ecpm,
                                isCacheRequested,
                                isFirstAdRequest,
                                onAdLoadCompleted,
                                refreshAd,
                                sspCounter,
                                sspCount,
                                expectedResponses,
                                0.0,
                                crackleInAppBid,
                                isFirstDruidAd,
                                sspSequence,
                                retryAttempt,
                                adSettings
                            )
                        }
                    }, adUnitInfo.timeoutMs)
                }
            }
            // The listener receives the full request state so that its callbacks can continue the
            // same flow as the timeout.
            return AdViewListener(
                adRequestId, crackleInAppBid, sspName, isCacheRequested, onAdLoadCompleted,
                isAdStatusReturned, adUnitInfo, startTime, context, adFormat, listener, ecpm,
                isFirstAdRequest, refreshAd, sspCounter, sspCount, expectedResponses, isFirstDruidAd,
                sspSequence, retryAttempt, adSettings
            )
        }

        /**
         * Finishes the waterfall: loads SSP "13" when ad settings are available, otherwise
         * refreshes, schedules a retry and reports completion as needed.
         */
        @JvmStatic
        fun loadAds(
            context: Context,
            adFormat: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            ecpm: Double,
            isCacheRequested: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            sspCounter: Int,
            sspCount: Int,
            expectedResponses: Int,
            floorPrice: Double,
            crackleInAppBid: AdResult,
            isFirstDruidAd: Boolean,
            sspSequence: String,
            retryAttempt: Int,
            adSettings: AdSettings?
        ) {
            // Ad settings are looked up only when none were passed in; a load of SSP "13" that
            // comes back here already carries settings, which keeps this step from repeating.
            if (adSettings == null) {
                val settings = AdUnitIdProvider.getAdSettings(adUnitInfo, maxOf(ecpm, adUnitInfo.floorPrice))
                if (settings != null) {
                    // SSP "13" is read under the map's lock; if it is missing, the flow continues
                    // to refresh, retry and completion as if no settings existed.
                    val ssp = synchronized(Utils.sspMap) {
                        Utils.sspMap["13"]
                    }
                    if (ssp != null) {
                        CrackleMediationAdView.helper.loadSspAd(
                            ssp, context, adFormat, adUnitInfo, adRequestId, listener, ecpm,
                            isCacheRequested, isFirstAdRequest, onAdLoadCompleted, refreshAd, sspCounter,
                            sspCount, expectedResponses, floorPrice, crackleInAppBid, isFirstDruidAd,
                            sspSequence, retryAttempt, settings
                        )
                        // Refresh, retry and completion are left to the later call of loadAds that
                        // this load leads to.
                        return
                    }
                }
            }

            // This must run before the getAndSet below clears isFirstAdRequest; otherwise a first
            // request would also refresh. Only the original attempt (retryAttempt 0) refreshes.
            if (retryAttempt == 0 && (!isFirstAdRequest.get() || SdkSettings.configId.isEmpty())) {
                refreshAd()
            }

            // Retries start only at attempts 0 and 1, so one request leads to at most two more,
            // each waiting SdkSettings.retryDelay for its attempt number.
            if (Utils.shouldRetry(adUnitInfo) && retryAttempt < 2) {
                Utils.handler.postDelayed({
                    // The retry is a fresh request with a new time-based id, a copy of adFormat
                    // and default values for the cache flag, isFirstAdRequest and callbacks.
                    loadAdWithDefaults(
                        context,
                        adFormat.toList(),
                        adUnitInfo,
                        System.currentTimeMillis().toString(),
                        listener,
                        ecpm,
                        retryAttempt = retryAttempt + 1
                    )
                }, SdkSettings.retryDelay(retryAttempt + 1))
            }

            // getAndSet(false) lets a cache request report completion once through the
            // first-request flag; with an empty configId it reports on every call.
            if (isCacheRequested && (isFirstAdRequest.getAndSet(false) || SdkSettings.configId.isEmpty())) {
                onAdLoadCompleted()
            }
        }
    }
}
