/*
 * Decides what to do with the ad returned from a cache lookup for one ad unit by comparing its
 * eCpm with a discounted competing bid. Depending on cache limits and fill state, it reports a
 * price or no fill to the listener, or calls onFailure. When the ad is served, it is also passed
 * to onCached and taken out of the shared cache, and onRefill runs if capacity remains.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Handles the outcome of a cache lookup for an ad unit: serves the cached ad, reports no fill,
 * or hands the ad unit to [onFailure].
 */
class AdLoadCallback(
    private val bidFloor: Double,
    private val adUnitId: String,
    private val onRefill: () -> Unit,
    private val onFailure: (adUnitId: String) -> Unit,
    private val onCached: (CacheAd) -> Unit,
    private val adConfig: AdUnitInfo,
    private val listener: CrackleAdListener?
) : (Int, CacheAd?) -> Unit {

    /**
     * Worked example: when the competing bid is computed, bidDiscount 0.2 and a matching bid eCpm
     * of 5.0 give 4.0, so a cached ad with eCpm 3.0 loses. With maxCacheSize 0 the method then
     * calls onFailure.
     */
    override fun invoke(adsInCache: Int, mediationAd: CacheAd?) {
        var bannerDesirability = 0.0
        // The competing bid stays 0.0 unless both config flags are set and the bid floor is
        // exactly 0.0.
        if (SdkConfig.config.g && adConfig.bg && bidFloor == 0.0) {
            bannerDesirability = getEligibleBid(adUnitId = adConfig.id)
        }
        // With a nonzero cache limit and a cached ad that beats the competitor, this branch either
        // reports to the listener or calls onFailure, and never calls onCached, removes the ad or
        // calls onRefill. A null ad counts as eCpm 0.0 here.
        if ((adConfig.maxCacheSize != 0) && (bannerDesirability < (mediationAd?.crackleAd?.eCpm ?: 0.0))) {
            if (adsInCache < adConfig.maxCacheSize) {
                // Below the limit, a failed markAdReturned sends the unit to onFailure before
                // anything is reported.
                if (!FullScreenAdManager.markAdReturned(adUnitId)) {
                    onFailure(adUnitId)
                    return
                }
            }
            // Nothing is reported when the unit already counts as filled.
            if (!AdFillChecker.isFilled(adUnitId)) {
                FullScreenAdManager.incrementCounter(adConfig.id)
                if (mediationAd != null) {
                    listener?.onAdLoaded(if (SdkConfig.config.z) AdPriceCalculator.calculateAdPrice(mediationAd, bidFloor) else 0.0)
                } else {
                    listener?.onAdFailedToLoad(AdsErrorFactory.noFill)
                    ErrorReporter2.reportError(
                        "Max Cache Size = ${adConfig.maxCacheSize} & Ad Count = $adsInCache",
                        "NO_FILL_EXCEPTION"
                    )
                }
            }
            return
        }
        if ((mediationAd == null || bannerDesirability >= (mediationAd.crackleAd?.eCpm
                ?: 0.0))
        ) {
            onFailure(adUnitId)
            return
        }
        // An already-filled unit returns here, before onCached, so the ad stays in the shared
        // cache.
        if (AdFillChecker.isFilled(adUnitId)) {
            return
        }

        onCached(mediationAd)
        val cacheAd = SdkConfig.instance.cacheAd
        // Removal is synchronized on the cache object itself, the same monitor other code can lock
        // on.
        synchronized(cacheAd) {
            cacheAd.remove(mediationAd)
        }

        listener?.onAdLoaded(if (SdkConfig.config.z) AdPriceCalculator.calculateAdPrice(mediationAd, bidFloor) else 0.0)

        if (SdkConfig.hasCapacity(adConfig)) {
            onRefill()
        }
    }

    /**
     * Takes the first bid whose id matches and treats a missing bid as eCpm 0.0, then applies the
     * unit's discount. For example, eCpm 5.0 with bidDiscount 0.2 gives 4.0. The counters are read
     * under their own lock.
     */
    private fun getEligibleBid(adUnitId: String): Double {
        val counters = SdkConfig.counters
        return synchronized(counters) {
            val eligibleItem = counters.bids.firstOrNull { it.id == adUnitId }
            val eCpm = eligibleItem?.eCpm ?: 0.0
            (1 - (adConfig.bidDiscount)) * eCpm
        }
    }
}
