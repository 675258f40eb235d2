/*
 * Runs an ad request through a chain of SSP attempts. loadAds keeps the SSPs that qualify for the
 * unit, then either starts a bid fetch or loads the next slice of a priced waterfall. loadSsp
 * picks a unit id for each attempt and hands it to loadSspBanner, which calls the SSP's native,
 * unified or banner loader. createAdCallback builds each attempt's listener and may arm a timeout
 * that leads to handleAdFailure or the fallback. Failures move the waterfall forward by calling
 * loadAds again with numberRetries one higher. When nothing remains, loadWithFallback tries the
 * in-house entry under key "13", then schedules new requests through loadAdWithDefaults while
 * bidAttemptCount is below 2.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFactory
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdNetworkInfo
import tech.jalvalor.core_sdk.core.AdPriceCalculator
import tech.jalvalor.core_sdk.core.AdRequestTracker
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitHelper
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidManager
import tech.jalvalor.core_sdk.core.ErrorCounter
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.SspCooldown
import tech.jalvalor.core_sdk.core.Utils
import tech.jalvalor.core_sdk.core.isBidValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Holds no fields, so every input travels as a parameter and one instance can serve any number of
 * requests. The companion functions reach an instance either through a passed reference (retryAds)
 * or through CrackleAdView.loader.
 */
class AdLoader2 {

    /**
     * Retrieves the qualified SSPs for the given ad unit,
     * fetches bid prices if it's in bidding mode, and then loads those SSPs for displaying an ad.
     */
    fun loadAds(
        context: Context,
        adFormats: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        isFirst: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        numberRetries: Int,
        bidResult: AdResult,
        isBidding: Boolean,
        adsError: AdsError,
        bidAttemptCount: Int,
    ) {
        // Builds the candidate set while holding the Utils.sspMap lock. A key stays only if it is
        // listed in adUnitInfo.h and is not "13", the key loadWithFallback looks up. Its SSP must
        // also support either the first requested format (the native check for AdFormat.N, the
        // banner check otherwise) or bidding. Next, the floor check must pass at the highest of
        // bidFloor, bidResult.p and adUnitInfo.f; for example 0.5, 1.2 and 0.8 test at 1.2.
        // Finally, SSPs in cooldown drop out. adFormats must not be empty, because first() throws
        // on an empty list.
        val qualifiedSsps = synchronized(Utils.sspMap) {
            Utils.sspMap
                .entries
                .filter { (key, _) ->
                    key in adUnitInfo.h &&
                            key != "13" &&
                            ((if (adFormats.first() is AdFormat.N) Utils.sspMap[key]?.isNativeAdSupported()
                            else Utils.sspMap[key]?.isBannerAdSupported(adFormats.first())) == true ||
                                    Utils.sspMap[key]?.isBidSupported() == true)
                }
                .filter { (key, _) ->
                    AdUnitHelper.isFloorPriceAvailable(
                        adUnitInfo,
                        context,
                        key,
                        maxOf(bidFloor, bidResult.p, adUnitInfo.f)
                    )
                }
                .filterNot { (key, _) -> SspCooldown.isInCooldown(key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        }

        // takeIf turns an empty candidate list into null. In that case retryAds calls loadAds
        // again with index one higher. Starting from index 0, as handleAdFailure passes it, the
        // check repeats about every 200 ms until index reaches 20, roughly 4 s later. After that
        // the request goes to the fallback.
        if (qualifiedSsps == null) {
            // No SSP available yet: poll again every 200 ms, at most 20 times
            if (index < 20) {
                // Posting to Utils.handler lets this call return at once. The retry later runs on
                // that handler with every argument unchanged except index.
                Utils.handler.postDelayed({
                    retryAds(
                        this,
                        context,
                        adFormats,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        bidFloor,
                        isFirst,
                        isFirstAdRequest,
                        onAdLoadCompleted,
                        refreshAd,
                        index,
                        numberRetries,
                        bidResult,
                        isBidding,
                        adsError,
                        bidAttemptCount
                    )
                }, 200)
            } else {
                // After the last poll the request skips the waterfall and goes straight to the
                // fallback. maxRetries, adCount and sspPrice are 0 because no waterfall was built,
                // the sequence string is empty, and index carries numberRetries.
                loadWithFallback(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = numberRetries,
                    maxRetries = 0,
                    adCount = 0,
                    sspPrice = 0.0,
                    bidResult = bidResult,
                    isBidding = isBidding,
                    sspSequence = "",
                    bidAttemptCount = bidAttemptCount,
                    adSettings = null
                )
            }
        } else {
            if (qualifiedSsps.isNotEmpty()) {
                // Bid fetch stage. It runs only when adUnitInfo.t is 1, bidResult.n is still empty
                // and this call is not already part of bidding. Once the fetch starts, this call
                // returns without loading any waterfall SSP.
                if (adUnitInfo.t == 1 && bidResult.n.isEmpty() && !isBidding) {
                    // Only bid-capable candidates go to the fetch. If there are none, control
                    // falls through to the waterfall below, and because t is 1 the bid-capable
                    // SSPs are left out of it.
                    val biddingSsps = qualifiedSsps.filter { (_, ssp) -> ssp.isBidSupported() }
                        .map { (_, ssp) -> ssp }
                        .toMutableList()

                    if (biddingSsps.isNotEmpty()) {
                        // Prices for the fetch are computed with an empty auction id, whereas the
                        // waterfall call below passes adRequestId.
                        val networkInfos = AdPriceCalculator.calculatePrices(
                            biddingSsps,
                            adUnitInfo,
                            "",
                            bidResult,
                            bidFloor
                        )

                        // The error handler gets the bid result and the current index and
                        // numberRetries, so the chain can pick up again from the same point.
                        val errorHandler = AdViewErrorHandler(
                            context = context,
                            adFormats = adFormats,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            bidFloor = bidFloor,
                            isFirst = isFirst,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoadCompleted = onAdLoadCompleted,
                            refreshAd = refreshAd,
                            index = index,
                            maxRetries = numberRetries,
                            bidResult = bidResult,
                            bidAttemptCount = bidAttemptCount
                        )
                        // The success handler gets adsError in place of the bid result. Its other
                        // arguments match the error handler's.
                        val successHandler = AdViewSuccessHandler(
                            context = context,
                            adFormats = adFormats,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            bidFloor = bidFloor,
                            isFirst = isFirst,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoadCompleted = onAdLoadCompleted,
                            refreshAd = refreshAd,
                            index = index,
                            maxRetries = numberRetries,
                            adsError = adsError,
                            bidAttemptCount = bidAttemptCount
                        )
                        // isBanner receives isFirst here, the same as in the single-SSP fetch in
                        // loadSsp.
                        BidManager.fetchBids(
                            context = context,
                            networkInfos = networkInfos,
                            adUnitInfo = adUnitInfo,
                            isBanner = isFirst,
                            errorHandler = errorHandler,
                            successHandler = successHandler
                        )
                        return
                    }
                }

                // For t equal to 1, bid-capable SSPs are left out of the waterfall list. For any
                // other t, every qualified SSP joins it.
                val adapterTitleMapper = if (adUnitInfo.t == 1) {
                    qualifiedSsps.filterNot { (_, sspClass) -> sspClass.isBidSupported() }
                        .map { (_, ssp) -> ssp }
                        .toMutableList()
                } else {
                    qualifiedSsps.map { (_, ssp) -> ssp }.toMutableList()
                }

                // calculatePrices returns entries that carry an ssp and a price. numberRetries
                // indexes straight into this list, so its order sets the order of the waterfall.
                val validSsps = AdPriceCalculator.calculatePrices(
                    sspList = adapterTitleMapper,
                    adUnitInfo = adUnitInfo,
                    auctionId = adRequestId,
                    bidResult = bidResult,
                    bidPrice = bidFloor
                )

                // These are the bid-capable candidates other than the one whose key matches
                // bidResult.n. They are used only to build the sequence string when t is 1.
                val bidSsps = qualifiedSsps.filter { (_, ssp) -> ssp.isBidSupported() && ssp.name != bidResult.n }
                    .map { (_, ssp) -> ssp }
                    .toMutableList()

                // The sequence string goes to every attempt and into the request bundle. For t
                // equal to 1 it joins bidResult.n, then the waterfall names, then the other bid
                // names, with no separator; for example "X", then "Y" and "Z", then "W" give
                // "XYZW". For any other t, each waterfall entry passes through the package-level
                // adapterTitleMapper transform.
                val activeAdapters = if (adUnitInfo.t == 1) {
                    buildString {
                        append(bidResult.n)
                        validSsps.forEach { append(it.ssp.name) }
                        bidSsps.forEach { append(it.name) }
                    }
                } else {
                    // The fully qualified name points to the top-level function, not the local
                    // list of the same name declared above.
                    validSsps.joinToString("", transform = tech.jalvalor.core_sdk.ads.adapterTitleMapper)
                }

                // adCount for every attempt is the waterfall length plus one when bidResult.n is
                // non-empty; for example 3 entries and a named bid give 4. tryLoadAd compares the
                // request's failure count with this number.
                val totalRequests = validSsps.size + if (bidResult.n.isNotEmpty()) 1 else 0
                // numberRetries is the next waterfall position. While it is inside the list, up to
                // t entries starting there load side by side. For example, position 0 with t 2 and
                // 3 entries loads positions 0 and 1. getOrNull skips positions past the end, so
                // position 2 with t 2 loads only one entry.
                if (numberRetries < validSsps.size) {
                    val limit = numberRetries + adUnitInfo.t
                    for (retryIndex in numberRetries until limit) {
                        // Each attempt gets its own position as index and the list size as
                        // maxRetries. handleAdFailure uses these two values to decide what comes
                        // next.
                        validSsps.getOrNull(retryIndex)?.let { validSsp ->
                            loadSsp(
                                ssp = validSsp.ssp,
                                context = context,
                                adFormats = adFormats,
                                adUnitInfo = adUnitInfo,
                                adRequestId = adRequestId,
                                listener = listener,
                                bidFloor = bidFloor,
                                isFirst = isFirst,
                                isFirstAdRequest = isFirstAdRequest,
                                onAdLoadCompleted = onAdLoadCompleted,
                                refreshAd = refreshAd,
                                index = retryIndex,
                                maxRetries = validSsps.size,
                                adCount = totalRequests,
                                sspPrice = validSsp.price,
                                bidResult = bidResult,
                                isBidding = isBidding,
                                sspSequence = activeAdapters,
                                bidAttemptCount = bidAttemptCount
                                , adSettings = null
                            )
                        }
                    }
                    // Returning here leaves all further progress to the attempts' listeners and
                    // timeouts.
                    return
                }

                // The waterfall is used up, so a valid bid is served if its SSP is still
                // qualified. Otherwise the fallback below runs.
                if (bidResult.isBidValid()) {
                    // The bid's SSP has to still be among the qualified candidates, so an SSP that
                    // is cooling down or below the floor is not loaded here.
                    val bidSsp = qualifiedSsps.firstOrNull { (key, _) -> key == bidResult.n }?.value
                    if (bidSsp != null) {
                        // The bid's SSP loads at price bidResult.p. Its index is numberRetries,
                        // which is at least the list size at this point, so a failure here never
                        // takes the index < maxRetries - 1 branch of handleAdFailure.
                        loadSsp(
                            ssp = bidSsp,
                            context = context,
                            adFormats = adFormats,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            bidFloor = bidFloor,
                            isFirst = isFirst,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoadCompleted = onAdLoadCompleted,
                            refreshAd = refreshAd,
                            index = numberRetries,
                            maxRetries = validSsps.size,
                            adCount = totalRequests,
                            sspPrice = bidResult.p,
                            bidResult = bidResult,
                            isBidding = isBidding,
                            sspSequence = activeAdapters,
                            bidAttemptCount = bidAttemptCount
                            , adSettings = null
                        )
                        return
                    }
                }
                // With no valid or no loadable bid, the fallback runs with price 0 and an empty sequence.
                loadWithFallback(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = numberRetries,
                    maxRetries = validSsps.size,
                    adCount = totalRequests,
                    sspPrice = 0.0,
                    bidResult = bidResult,
                    isBidding = isBidding,
                    sspSequence = "",
                    bidAttemptCount = bidAttemptCount
                    , adSettings = null
                )
            }
        }
    }

    /**
     * Decides the next step after an attempt fails or times out. Only the first caller holding a
     * given isAdStatusReturned flag acts, and nothing happens for a request that AdRequestTracker
     * reports closed. On a first load, a valid bid from another SSP is tried at once. Otherwise,
     * if later positions remain, loadAds runs again one position further on. At the last position,
     * a valid bid from a different SSP is tried.
     */
    fun handleAdFailure(
        isAdStatusReturned: AtomicBoolean,
        ssp: String,
        context: Context,
        adFormats: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        isFirst: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        maxRetries: Int,
        adCount: Int,
        bidResult: AdResult,
        isBidding: Boolean,
        sspSequence: String,
        bidAttemptCount: Int
        , adSettings: AdSettings?
    ) {
        // getAndSet(true) tests and marks the attempt in one step, so whichever of two paths
        // sharing the flag runs second finds it set and stops.
        if (!AdRequestTracker.isClosed(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
            // On a first load, a valid bid from a different SSP takes priority over the rest of
            // the waterfall. The lookup happens under the map lock, and the load runs only if that
            // key is registered.
            if (isFirst && bidResult.isBidValid() && bidResult.n != ssp) {
                synchronized(Utils.sspMap) { Utils.sspMap[bidResult.n] }?.let { selectedBidSsp ->
                    loadSsp(
                        ssp = selectedBidSsp,
                        context = context,
                        adFormats = adFormats,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        bidFloor = bidFloor,
                        isFirst = true,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = index,
                        maxRetries = maxRetries,
                        adCount = adCount,
                        sspPrice = bidResult.p,
                        bidResult = bidResult,
                        isBidding = isBidding,
                        sspSequence = sspSequence,
                        bidAttemptCount = bidAttemptCount
                        , adSettings = adSettings
                    )
                }
            } else {
                // Example: with maxRetries 3, a failure at index 1 calls loadAds with
                // numberRetries 2, so position 2 loads next. A failure at index 2 goes to the else
                // branch. index 0 restarts the poll counter, and the list is rebuilt from the
                // result of resetBidForSsp(ssp).
                if (index < maxRetries - 1) {
                    val updatedBidResult = bidResult.resetBidForSsp(ssp)
                    loadAds(
                        context = context,
                        adFormats = adFormats,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        bidFloor = bidFloor,
                        isFirst = isFirst,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = 0,
                        numberRetries = index + 1,
                        bidResult = updatedBidResult,
                        isBidding = isBidding,
                        adsError = AdErrors.internalError,
                        bidAttemptCount = bidAttemptCount
                    )
                } else {
                    // With the waterfall used up, the remaining option is a valid bid from another
                    // SSP, loaded at bidResult.p with the same index and counts.
                    if (bidResult.isBidValid() && bidResult.n != ssp) {
                        synchronized(Utils.sspMap) { Utils.sspMap[bidResult.n] }?.let { selectedBidSsp ->
                            loadSsp(
                                ssp = selectedBidSsp,
                                context = context,
                                adFormats = adFormats,
                                adUnitInfo = adUnitInfo,
                                adRequestId = adRequestId,
                                listener = listener,
                                bidFloor = bidFloor,
                                isFirst = isFirst,
                                isFirstAdRequest = isFirstAdRequest,
                                onAdLoadCompleted = onAdLoadCompleted,
                                refreshAd = refreshAd,
                                index = index,
                                maxRetries = maxRetries,
                                adCount = adCount,
                                sspPrice = bidResult.p,
                                bidResult = bidResult,
                                isBidding = isBidding,
                                sspSequence = sspSequence,
                                bidAttemptCount = bidAttemptCount
                                , adSettings = adSettings
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads an ad from a specific SSP.
     */
    fun loadSsp(
        ssp: SSP,
        context: Context,
        adFormats: List<AdFormat>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        bidFloor: Double,
        isFirst: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        maxRetries: Int,
        adCount: Int,
        sspPrice: Double,
        bidResult: AdResult,
        isBidding: Boolean,
        sspSequence: String,
        bidAttemptCount: Int
        , adSettings: AdSettings?
    ) {
        // Bid-capable SSPs in units where t is 1 use bidResult.i as the unit id. In every other
        // case AdUnitHelper returns the unit id that matches sspPrice for this SSP.
        val adUnitId = if (ssp.isBidSupported() && adUnitInfo.t == 1) {
            bidResult.i
        } else {
            AdUnitHelper.getFloorPriceAdUnitId(adUnitInfo, context, ssp.name, sspPrice)
        }
        // An empty id without in-house settings means the SSP cannot be requested. The attempt is
        // counted through tryLoadAd, and when t is 1 it also goes to handleAdFailure with a fresh
        // flag so the positions can move forward.
        if (adUnitId.isEmpty() && adSettings == null) {
            if (adUnitInfo.t == 1) {
                handleAdFailure(
                    AtomicBoolean(false),
                    ssp.name,
                    context,
                    adFormats,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    bidFloor,
                    isFirst,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    index,
                    maxRetries,
                    adCount,
                    bidResult,
                    isBidding,
                    sspSequence,
                    bidAttemptCount
                    , adSettings
                )
            }
            tryLoadAd(
                context = context,
                adFormats = adFormats,
                adUnitInfo = adUnitInfo,
                adRequestId = adRequestId,
                listener = listener,
                bidFloor = bidFloor,
                isFirst = isFirst,
                isFirstAdRequest = isFirstAdRequest,
                onAdLoadCompleted = onAdLoadCompleted,
                refreshAd = refreshAd,
                index = index,
                maxRetries = maxRetries,
                adCount = adCount,
                sspPrice = sspPrice,
                bidResult = bidResult,
                isBidding = isBidding,
                sspSequence = sspSequence,
                bidAttemptCount = bidAttemptCount
                , adSettings = adSettings
            )
        } else {
            // A bid-capable SSP in a unit where t is not 1 first fetches its own bid at sspPrice.
            // The success handler gets the SSP, and the failure handler gets the price and bid
            // result.
            if (ssp.isBidSupported() && adUnitInfo.t != 1) {
                BidManager.fetchBids(
                    context = context,
                    networkInfos = listOf(
                        AdNetworkInfo(
                            ssp = ssp,
                            price = sspPrice
                        )
                    ),
                    adUnitInfo = adUnitInfo,
                    isBanner = isFirst,
                    errorHandler = AdViewFailureHandler2(
                        context = context,
                        adFormats = adFormats,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        bidFloor = bidFloor,
                        isFirst = isFirst,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = index,
                        maxRetries = maxRetries,
                        adCount = adCount,
                        sspPrice = sspPrice,
                        bidResult = bidResult,
                        isBidding = isBidding,
                        sspSequence = sspSequence,
                        bidAttemptCount = bidAttemptCount
                        , adSettings = adSettings
                    ),
                    successHandler = AdViewLoadCallback(
                        ssp = ssp,
                        context = context,
                        isFirstAdRequest = isFirstAdRequest,
                        adUnitInfo = adUnitInfo,
                        adFormats = adFormats,
                        adRequestId = adRequestId,
                        listener = listener,
                        bidFloor = bidFloor,
                        isFirst = isFirst,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = index,
                        maxRetries = maxRetries,
                        adCount = adCount,
                        isBidding = isBidding,
                        sspSequence = sspSequence,
                        bidAttemptCount = bidAttemptCount
                        , adSettings = adSettings
                    )
                )
            } else {
                // Direct load. When in-house settings are present, their c replaces the looked-up
                // unit id. Only SSPs without bid support start a cooldown after the request.
                loadSspBanner(
                    ssp = ssp,
                    context = context,
                    isFirstAdRequest = isFirstAdRequest,
                    adUnitInfo = adUnitInfo,
                    adFormats = adFormats,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = index,
                    maxRetries = maxRetries,
                    adCount = adCount,
                    isBidding = isBidding,
                    sspSequence = sspSequence,
                    bidAttemptCount = bidAttemptCount
                    , adSettings = adSettings
                    , adUnitId = adSettings?.c ?: adUnitId
                    , sspPrice = sspPrice
                    , bidResult = bidResult
                    , startCooldown = if (ssp.isBidSupported()) false else true
                )
            }
        }
    }

    companion object {
        /**
         * Relay for the 200 ms poll. It calls loadAds again on the given instance with index one
         * higher and everything else unchanged; that increment is what stops the poll at 20.
         */
        private fun retryAds(
            thisRun: AdLoader2,
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            bidResult: AdResult,
            isBidding: Boolean,
            adsError: AdsError,
            bidAttemptCount: Int
        ) {
            // Here maxRetries is passed in the numberRetries position, so the waterfall position
            // carries through the poll unchanged.
            thisRun.loadAds(
                context,
                adFormats,
                adUnitInfo,
                adRequestId,
                listener,
                bidFloor,
                isFirst,
                isFirstAdRequest,
                onAdLoadCompleted,
                refreshAd,
                index + 1,
                maxRetries,
                bidResult,
                isBidding,
                adsError,
                bidAttemptCount
            )
        }

        /**
         * Sends one request to the SSP and records it. The listener is created before the SSP
         * call, so any timeout starts counting at the moment of the request. Afterwards a cooldown
         * starts if startCooldown is set, and AdStats counts the SSP request.
         */
        fun loadSspBanner(
            ssp: SSP,
            context: Context,
            isFirstAdRequest: AtomicBoolean,
            adUnitInfo: AdUnitInfo,
            adFormats: List<AdFormat>,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int
            , adSettings: AdSettings?
            , adUnitId: String
            , sspPrice: Double
            , bidResult: AdResult
            , startCooldown: Boolean
        ) {
            // Rebuilds B, LB and AB as new instances, with AB keeping its w, unless
            // isFirstAdRequest is still set and adUnitInfo.u is true; in that case the caller's
            // list is used as it is. Other formats pass through unchanged. Only the unified and
            // banner loaders receive this list, while the listener gets the original one.
            val updatedAcceptableAdSizes = if ((!isFirstAdRequest.get() || !adUnitInfo.u)) {
                adFormats.map { adSize ->
                    when (adSize) {
                        is AdFormat.B -> AdFormat.B()
                        is AdFormat.LB -> AdFormat.LB()
                        is AdFormat.AB -> AdFormat.AB(adSize.w)
                        else -> adSize
                    }
                }
            } else {
                adFormats
            }
            // startTime is taken just before the SSP call and stored in the listener.
            val adListener = createAdCallback(
                sspName = ssp.name,
                context = context,
                adFormats = adFormats,
                adUnitInfo = adUnitInfo,
                adRequestId = adRequestId,
                listener = listener,
                bidFloor = bidFloor,
                isFirst = isFirst,
                isFirstAdRequest = isFirstAdRequest,
                onAdLoadCompleted = onAdLoadCompleted,
                refreshAd = refreshAd,
                index = index,
                maxRetries = maxRetries,
                adCount = adCount,
                bidResult = bidResult,
                isBidding = isBidding,
                sspSequence = sspSequence,
                bidAttemptCount = bidAttemptCount,
                startTime = System.currentTimeMillis()
                , adSettings = adSettings
            )
            val payload = SspImpressionLambda(context, adUnitInfo, ssp, adSettings)
            val adRevenueListener = SspPriceReporter(adUnitInfo, ssp)
            // ext takes six fields of the in-house settings when they are present, and bidResult.o
            // otherwise.
            val ext = adSettings?.let { settings ->
                listOf(settings.d, settings.e, settings.f, settings.l, settings.m, settings.n)
            } ?: bidResult.o
            // The bundle carries the chosen unit id, bidFloor, the sequence string from loadAds
            // and isFirst.
            val bundle = Utils.buildRequestBundle(
                context,
                ssp,
                adUnitId,
                bidFloor,
                sspSequence,
                isFirst
            )
            // The first format picks the loader: AdFormat.N goes to loadNativeAd, the six unified
            // types to loadUnifiedAd, and anything else to loadBannerAd. The last two also receive
            // an ad that AdFactory creates for this SSP and unit.
            when (adFormats.first()) {
                is AdFormat.N -> ssp.loadNativeAd(
                    context, adUnitId, adListener, payload, adRevenueListener, sspPrice, ext, bundle,
                    adUnitInfo.v, adUnitInfo.b, adRequestId
                )
                is AdFormat.U, is AdFormat.LU, is AdFormat.AU, is AdFormat.CU, is AdFormat.RU, is AdFormat.LeU -> ssp.loadUnifiedAd(
                    context, adUnitId, updatedAcceptableAdSizes, adListener, payload, adRevenueListener, sspPrice, ext,
                    bundle, adUnitInfo.v, AdFactory.createAd(ssp.name, adUnitInfo), adUnitInfo.b, adRequestId, ""
                )
                else -> ssp.loadBannerAd(
                    context,
                    adUnitId,
                    updatedAcceptableAdSizes,
                    adListener,
                    payload,
                    adRevenueListener,
                    sspPrice,
                    ext,
                    bundle,
                    adUnitInfo.v,
                    AdFactory.createAd(ssp.name, adUnitInfo),
                    adUnitInfo.b,
                    adRequestId
                )
            }
            // The cooldown starts right after the request is sent, whatever its outcome. From then
            // on loadAds filters this SSP out while SspCooldown reports it as cooling down.
            if (startCooldown) {
                SspCooldown.startCooldown(ssp.name, adUnitInfo)
            }

            AdStats.instance.recordSspRequest(adUnitInfo.b, ssp.name, isFirst)
        }

        /**
         * Builds the listener for one SSP attempt and arms its timeout when one applies. A new
         * isAdStatusReturned flag is shared by the returned AdRequestCallback and the scheduled
         * check, so each attempt has its own guard that lets only one outcome act.
         */
        fun createAdCallback(
            sspName: String,
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            bidResult: AdResult,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int,
            startTime: Long
            , adSettings: AdSettings?
        ): CrackleAdViewAdListener {
            val isAdStatusReturned = AtomicBoolean(false)
            // Schedules a timeout for the SSP request when the ad unit defines one
            if (adUnitInfo.aq != 0L && adSettings == null) {
                // Timeouts apply only when aq is non-zero and there are no in-house settings. For
                // t equal to 1, every attempt gets one, and after aq ms it treats the SSP as
                // failed through handleAdFailure. For any other t, only the attempt at index 0
                // gets one, and it leads to the fallback.
                if (adUnitInfo.t == 1) {
                    // The Handler uses the main looper, so the timeout check runs on the main
                    // thread wherever the load was started.
                    Handler(Looper.getMainLooper()).postDelayed({
                        retryOnTimeout(
                            isAdStatusReturned,
                            sspName,
                            context,
                            adFormats,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            bidFloor,
                            isFirst,
                            isFirstAdRequest,
                            onAdLoadCompleted,
                            refreshAd,
                            index,
                            maxRetries,
                            adCount,
                            bidResult,
                            isBidding,
                            sspSequence,
                            bidAttemptCount
                            , adSettings
                        )
                    }, adUnitInfo.aq)
                } else {
                    if (index == 0) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryIfPending(
                                adRequestId = adRequestId,
                                isAdStatusReturned = isAdStatusReturned,
                                context = context,
                                adFormats = adFormats,
                                adUnitInfo = adUnitInfo,
                                listener = listener,
                                bidFloor = bidFloor,
                                isFirst = isFirst,
                                isFirstAdRequest = isFirstAdRequest,
                                onAdLoadCompleted = onAdLoadCompleted,
                                refreshAd = refreshAd,
                                index = index,
                                maxRetries = maxRetries,
                                adCount = adCount,
                                bidResult = bidResult,
                                isBidding = isBidding,
                                sspSequence = sspSequence,
                                bidAttemptCount = bidAttemptCount
                                , adSettings = adSettings
                            )
                        }, adUnitInfo.aq)
                    }
                }
            }
            // The callback receives the same flag and arguments as the timeout, so either one can
            // carry the chain forward.
            return AdRequestCallback(
                adRequestId = adRequestId,
                bidResult = bidResult,
                sspName = sspName,
                isFirst = isFirst,
                onAdLoadCompleted = onAdLoadCompleted,
                isAdStatusReturned = isAdStatusReturned,
                adUnitInfo = adUnitInfo,
                startTime = startTime,
                context = context,
                adFormats = adFormats,
                listener = listener,
                bidFloor = bidFloor,
                isFirstAdRequest = isFirstAdRequest,
                refreshAd = refreshAd,
                index = index,
                maxRetries = maxRetries,
                adCount = adCount,
                isBidding = isBidding,
                sspSequence = sspSequence,
                bidAttemptCount = bidAttemptCount
                , adSettings = adSettings
            )
        }

        /**
         * Timeout path for t equal to 1. It is handled exactly like an SSP failure, by the
         * instance at CrackleAdView.loader.
         */
        private fun retryOnTimeout(
            isAdStatusReturned: AtomicBoolean,
            ssp: String,
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            bidResult: AdResult,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int
            , adSettings: AdSettings?
        ) {
            CrackleAdView.loader.handleAdFailure(
                isAdStatusReturned,
                ssp,
                context,
                adFormats,
                adUnitInfo,
                adRequestId,
                listener,
                bidFloor,
                isFirst,
                isFirstAdRequest,
                onAdLoadCompleted,
                refreshAd,
                index,
                maxRetries,
                adCount,
                bidResult,
                isBidding,
                sspSequence,
                bidAttemptCount
                , adSettings
            )
        }

        /**
         * Timeout path for other values of t. If the request is still open and the attempt has no
         * outcome yet, it marks the attempt done and skips the rest of the waterfall by going to
         * loadWithFallback at price 0.
         */
        private fun retryIfPending(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            bidResult: AdResult,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int
            , adSettings: AdSettings?
        ) {
            // The same open-request and flag test as in handleAdFailure, so a listener that
            // reported first blocks this path.
            if (!AdRequestTracker.isClosed(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                loadWithFallback(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = index,
                    maxRetries = maxRetries,
                    adCount = adCount,
                    sspPrice = 0.0,
                    bidResult = bidResult,
                    isBidding = isBidding,
                    sspSequence = sspSequence,
                    bidAttemptCount = bidAttemptCount
                    , adSettings = adSettings
                )
            }
        }

        /**
         * Last stage of a request. Calls without in-house settings first try the in-house SSP
         * under key "13". Otherwise the function may refresh, schedules a new request while
         * capacity and the attempt count allow, and on a first load may signal completion.
         */
        fun loadWithFallback(
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            sspPrice: Double,
            bidResult: AdResult,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int
            , adSettings: AdSettings?
        ) {
            // Calls that already carry in-house settings skip this block and go straight to the
            // retry step. That stops a second in-house attempt from being started through this
            // path.
            if (adSettings == null) {
                val inHouseInfo = AdUnitHelper.getInHouseInfo(
                    adUnitInfo,
                    maxOf(bidFloor, adUnitInfo.f)
                )
                // getInHouseInfo is asked at the higher of bidFloor and adUnitInfo.f. A null
                // result, or no SSP registered under "13", leads on to the retry step.
                if (inHouseInfo != null) {
                    synchronized(Utils.sspMap) { Utils.sspMap["13"] }?.let {
                        // The in-house load uses the settings' bidFloor as its price and passes
                        // the settings on. This makes loadSsp skip the empty-id failure check, and
                        // loadSspBanner uses their c as the unit id. The return below ends this
                        // call.
                        CrackleAdView.loader.loadSsp(
                            ssp = it,
                            context = context,
                            adFormats = adFormats,
                            adUnitInfo = adUnitInfo,
                            adRequestId = adRequestId,
                            listener = listener,
                            bidFloor = bidFloor,
                            isFirst = isFirst,
                            isFirstAdRequest = isFirstAdRequest,
                            onAdLoadCompleted = onAdLoadCompleted,
                            refreshAd = refreshAd,
                            index = index,
                            maxRetries = maxRetries,
                            adCount = adCount,
                            sspPrice = inHouseInfo.bidFloor,
                            bidResult = bidResult,
                            isBidding = isBidding,
                            sspSequence = sspSequence,
                            bidAttemptCount = bidAttemptCount
                            , adSettings = inHouseInfo
                        )
                        return
                    }
                }
            }
            // At bidAttemptCount 0 only, refreshAd runs when this is not the first request or when
            // AdManager.adUnitId is empty.
            if (bidAttemptCount == 0 && (isFirstAdRequest.get().not() || AdManager.adUnitId.isEmpty())) {
                refreshAd.invoke()
            }
            val hasCap = Utils.hasCapacity(adUnitInfo)

            // A new request is scheduled while Utils.hasCapacity allows and bidAttemptCount is
            // below 2. Attempt 0 schedules attempt 1 after getRetryDelay(1), attempt 1 schedules
            // attempt 2 after getRetryDelay(2), and attempt 2 schedules nothing.
            if (hasCap && bidAttemptCount < 2) {
                val delay: Long = AdManager.getRetryDelay(bidAttemptCount + 1)
                // The retry is posted to Utils.handler, so it starts a fresh request after the
                // delay instead of continuing this chain.
                Utils.handler.postDelayed({
                    retryLoad(
                        context = context,
                        adFormats = adFormats,
                        adUnitInfo = adUnitInfo,
                        listener = listener,
                        bidFloor = bidFloor,
                        retryCount = bidAttemptCount
                    )
                }, delay)
            }

            // Clears the first-request flag atomically. Completion fires if this call was the one
            // that cleared it, or whenever AdManager.adUnitId is empty. The local isFirst shadows
            // the parameter.
            if (isFirst) {
                val isFirst = isFirstAdRequest.getAndSet(false)
                if (isFirst || AdManager.adUnitId.isEmpty()) {
                    onAdLoadCompleted.invoke()
                }
            }
        }

        private fun retryLoad(
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            retryCount: Int
        ) {
            // Starts a new request for the same unit and formats with the attempt count one
            // higher. loadAdWithDefaults fills in a fresh clock-based adRequestId, isFirst false,
            // a new flag and no-op callbacks.
            loadAdWithDefaults(
                context = context,
                adFormats = adFormats.toList(),
                adUnitInfo = adUnitInfo,
                listener = listener,
                bidFloor = bidFloor,
                bidAttemptCount = retryCount + 1
            )
        }

        /**
         * Starting point for a fresh request. The frequency-cap check receives a creation callback
         * and a load callback built from these arguments. The request is counted in AdStats right
         * after that call returns, whatever the check decided. The default adRequestId is the
         * current time in milliseconds as a string.
         */
        fun loadAdWithDefaults(
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            bidFloor: Double = 0.0,
            isFirst: Boolean = false,
            isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
            onAdLoadCompleted: () -> Unit = {},
            refreshAd: () -> Unit = {},
            bidAttemptCount: Int = 0
        ) {
            FrequencyCapManager.instance.enforceFrequencyCap(
                adUnitInfo,
                listener,
                null,
                isFirst,
                CrackleAdView.sdkInitialized,
                AdViewCreateLambda(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    bidAttemptCount = bidAttemptCount
                ),
                AdLoadCallback(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    bidAttemptCount = bidAttemptCount,
                )
            )

            AdStats.instance.recordRequest(adUnitInfo.b)
        }

        /**
         * Counts one failed attempt for the request and runs the fallback once the count reaches
         * the target. For t equal to 1 the target is adCount. For any other t it is the smaller of
         * adCount and t; for example adCount 5 and t 2 give 2, matching the two attempts that
         * loadAds starts side by side.
         */
        fun tryLoadAd(
            context: Context,
            adFormats: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdViewAdListener?,
            bidFloor: Double,
            isFirst: Boolean,
            isFirstAdRequest: AtomicBoolean,
            onAdLoadCompleted: () -> Unit,
            refreshAd: () -> Unit,
            index: Int,
            maxRetries: Int,
            adCount: Int,
            sspPrice: Double,
            bidResult: AdResult,
            isBidding: Boolean,
            sspSequence: String,
            bidAttemptCount: Int
            , adSettings: AdSettings?
        ) {
            // The counter is keyed by adRequestId, so every attempt of the same request adds to
            // one shared count.
            ErrorCounter.incrementErrorCounter(adRequestId)
            val counterCount = if (adUnitInfo.t == 1) adCount else minOf(
                adCount,
                adUnitInfo.t
            )
            // The test is for equality, not at-least, so only the failure that brings the count
            // exactly to the target triggers removal and the fallback.
            if (ErrorCounter.getErrorCounter(adRequestId) == counterCount) {
                ErrorCounter.removeErrorCounter(adRequestId)
                loadWithFallback(
                    context = context,
                    adFormats = adFormats,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    bidFloor = bidFloor,
                    isFirst = isFirst,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = index,
                    maxRetries = maxRetries,
                    adCount = adCount,
                    sspPrice = sspPrice,
                    bidResult = bidResult,
                    isBidding = isBidding,
                    sspSequence = sspSequence,
                    bidAttemptCount = bidAttemptCount
                    , adSettings = adSettings
                )
            }
        }
    }
}
