/*
 * Manages one mediated banner slot. The caller sets an ad unit and sizes, may set a floor or a
 * bid, and then calls loadAd. A cached ad from AdCacheManager is used when its eCpm beats any
 * stored unit price; otherwise the SSP waterfall runs, and its completion re-enters the same load.
 * A chosen ad leaves the shared cache, may be parked in pendingAds so it can return there on
 * release, and is handed to MediationAdViewLoadedJob on the main thread. getView hands out the
 * ad's view and arms a timed refresh that reruns loadAd, and destroy stops the refresh and
 * releases the ad.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.ActivityAdViewRegistry
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFactory
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdUnitValidator
import tech.jalvalor.core_sdk.core.AttributionTracker
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.FrequencyCapManager
import tech.jalvalor.core_sdk.core.destroy
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Instance fields are used without locks apart from the AtomicBooleans, while each shared
 * AdCacheManager collection is locked on itself around every use here.
 */
class CrackleMediationAdView(
    private val context: Context
) {
    /**
     * Filled by setAdSizes and cleared by destroy. The first entry is the format used to look up
     * ad unit info, the refresh interval and notices, so it must be non-empty before loadAd,
     * sendWinNotice or sendLossNotice.
     */
    private val adSizes = java.util.ArrayList<AdFormat>()
    private var adUnitId: String = ""
    private var refreshRunnable: Runnable? = null
    private var currentAd: CachedAd? = null
    internal var listener: CrackleAdViewAdListener? = null
    /**
     * Zero means no price was given. sfp stores a floor as is, and sendBidPrice stores the bid
     * plus 0.01. Only a zero value lets a stored ad unit price compete in loadAdForRequest.
     */
    internal var bidPrice = 0.0
    /**
     * The view last returned by getView. destroyCurrentAd detaches and destroys it unless the ad
     * goes back to the cache.
     */
    private var currentView: ViewGroup? = null
    internal val retryEnabled = AtomicBoolean(true)
    /**
     * Set by destroy and cleared again by loadAd. loadAdForRequest returns early while it is set,
     * so waterfall callbacks arriving after destroy install nothing.
     */
    private val isDestroyed = AtomicBoolean(false)

    fun setListener(crackleAdViewAdListener: CrackleAdViewAdListener) {
        this.listener = crackleAdViewAdListener
    }

    /**
     * Releases currentAd in one of two ways. A reusable, unexpired ad that is still in pendingAds
     * moves back to cacheAd with its view intact; otherwise its view is detached and destroyed
     * through the SSP helper. Reusable means cacheMode other than 0 and 1 with SSP ids remaining,
     * the same test loadAdForRequest uses when parking the ad.
     */
    private fun destroyCurrentAd() {
        try {
            currentAd?.let { ad ->
                if (
                    ad.adUnitInfo.cacheMode != 0 &&
                    ad.adUnitInfo.cacheMode != 1 &&
                    ad.remainingSspIds.isNotEmpty() &&
                    ad.expiry > System.currentTimeMillis()
                ) {
                    // An unexpired ad that is still reusable goes back into the cache
                    synchronized(AdCacheManager.pendingAds) {
                        val iterator = AdCacheManager.pendingAds.iterator()
                        while (iterator.hasNext()) {
                            val pendingAd = iterator.next()
                            // A pending ad matches by identity, so only this view's own entry is
                            // taken.
                            if (pendingAd === ad) {
                                iterator.remove()
                                synchronized(AdCacheManager.cacheAd) {
                                    AdCacheManager.cacheAd.add(pendingAd)
                                    if (AdCacheManager.cacheAd.size > 1)
                                        // Keeps cacheAd ordered by the comparator after the
                                        // insertion; a single entry needs no sort.
                                        AdCacheManager.cacheAd.sortWith(EcpmDescendingComparator())
                                }
                                currentAd = null
                                // Returns without touching currentView, because the view stays
                                // part of the cached ad for reuse.
                                return
                            }
                        }
                    }
                }

                // Reached when the ad is not reusable, has expired, or was no longer in
                // pendingAds. The helper may be absent, in which case only the view is torn down.
                val helper = synchronized(AdCacheManager.sspMap) {
                    AdCacheManager.sspMap[ad.ssp]
                }

                currentView?.parent.let {
                    it as? ViewGroup
                }?.removeView(currentView)
                currentView?.removeAllViews()
                (ad.ad as? List<*>)?.lastOrNull()?.let {
                    // Receives the last element of the ad's list, while getView displays the
                    // first. currentView is destroyed only in this branch, so a non-list ad leaves
                    // it merely detached.
                    helper?.destroyBannerAd(it)
                    currentView?.let { v ->
                        v.destroy()
                    }
                }
                currentView = null
            }
            // Also runs when currentAd was already null, so repeated calls do nothing further.
            currentAd = null
        } catch (th: Throwable) {
            ErrorReporter2.reportError(th.stackTraceToString(), "DESTROY_AD_VIEW_EXCEPTION")
        }
    }

    /**
     * Chooses between a cached ad and a fresh waterfall for one request id. The waterfall's
     * completion re-enters this method with the same id. The second pass then either finds the
     * newly cached ad or ends in no fill once AdUnitValidator reports the request exhausted.
     */
    internal fun loadAdForRequest(
        adRequestId: String,
        adUnitInfo: AdUnitInfo
    ) {
        try {
            if (isDestroyed.get()) return

            // Cached ads are looked up as the plain Banner format whatever adSizes holds.
            val loadedAd = AdFactory.findCachedAd(
                adUnitInfo,
                bidPrice,
                AdFormat.Banner()
            )

            // A stored per-unit price applies only when both the config and the ad unit allow it
            // and no bid or floor is set. It is discounted: a stored 2.0 with discount 0.25 gives
            // 1.5. A missing stored price counts as 0.0.
            val sspPrice = if (!AdCacheManager.config.storedPriceEnabled || !adUnitInfo.useStoredPrice || bidPrice != 0.0) 0.0
            else synchronized(AdCacheManager.counters) {
                AdCacheManager.counters.adUnitPrices.find {
                    it.adUnitId == adUnitInfo.adUnitId
                }?.price
            }?.times(1.0 - adUnitInfo.storedPriceDiscount) ?: 0.0

            // A cached ad wins only if its eCpm is strictly above that price. With a stored price
            // of 1.5, a cached ad at 1.5 is passed over and the waterfall runs instead.
            if (loadedAd == null || sspPrice >= loadedAd.bid.eCpm) {
                if (AdUnitValidator.isExhausted(adRequestId)) {
                    // On exhaustion, no fill is reported unless AdFillChecker says this request
                    // was already handled.
                    if (AdFillChecker.isHandled(adRequestId)) return
                    listener?.onAdFailedToLoad(AdErrors.noFill)
                    return
                } else SspWaterfallLoader.loadAdWithDefaults(
                    context = context,
                    adFormat = adSizes.toList(),
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    ecpm = bidPrice,
                    isCacheRequested = true,
                    isFirstAdRequest = retryEnabled,
                    onAdLoadCompleted = {
                        loadAdForRequest(adRequestId, adUnitInfo)
                    },
                    refreshAd = {
                        scheduleRefresh()
                    }
                )
            } else {
                // The same guard on the success path keeps an already handled request from
                // replacing the shown ad.
                if (AdFillChecker.isHandled(adRequestId)) return
                // The previous ad is released while currentAd still points at it, so it can return
                // to the cache or be destroyed before being overwritten.
                destroyCurrentAd()
                currentAd = loadedAd

                // Removed from the shared cache so only this view and, if reusable, pendingAds
                // hold it.
                synchronized(AdCacheManager.cacheAd) { AdCacheManager.cacheAd.remove(loadedAd) }

                // Parked so that destroyCurrentAd can later find it by identity and return it to
                // cacheAd.
                if (loadedAd.adUnitInfo.cacheMode != 0 && loadedAd.adUnitInfo.cacheMode != 1 && loadedAd.remainingSspIds.isNotEmpty())
                    synchronized(AdCacheManager.pendingAds) {
                        AdCacheManager.pendingAds.add(loadedAd)
                    }

                if (adSizes.isNotEmpty()) {
                    FrequencyCapManager.recordImpression(loadedAd.adUnitInfo)
                }

                // Runs in the process-wide lifecycle scope on the main thread, so its lifetime is
                // tied to the process rather than to an activity.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    MediationAdViewLoadedJob(this@CrackleMediationAdView, loadedAd)(this)
                }

                // Refills the cache when AdCacheManager reports room, using the current time as a
                // fresh request id and passing no completion callbacks.
                if (AdCacheManager.hasCapacity(adUnitInfo))
                    SspWaterfallLoader.loadAdWithDefaults(
                        context = context,
                        adFormat = adSizes.toList(),
                        adUnitInfo = adUnitInfo,
                        adRequestId = (System.currentTimeMillis()).toString(),
                        listener = listener,
                        ecpm = bidPrice
                    )
            }
        } catch (th: Throwable) {
            ErrorReporter2.reportError(
                th.stackTraceToString(),
                "LOAD_AD_VIEW_EXCEPTION"
            )
        }
    }

    /**
     * Passed to CrackleSdk.initialize as its callback; it does nothing, so loadAd does not wait on
     * it.
     */
    private fun onSdkReady() {}

    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    /**
     * Appends rather than replaces, so a second call adds to the earlier sizes. Only this call's
     * sizes are sorted with PlacementOrderComparator before being appended.
     */
    fun setAdSizes(vararg adSizes: AdSize) {
        val priorityOrder = listOf(
            AdFormat.LeaderboardFormat.name,
            AdFormat.AdaptiveFormat(width = 0).name,
            AdFormat.CustomBanner(width = 0, height = 0).name
        )

        this.adSizes.addAll(adSizes.map {
            when (it) {
                AdSize.BANNER ->
                    AdFormat.Banner()

                is AdSize.BANNER.CollapsibleBanner -> AdFormat.Banner(position = it.position)

                AdSize.LARGE ->
                    AdFormat.LargeBanner()

                is AdSize.LARGE.CollapsibleLargeBanner -> AdFormat.LargeBanner(position = it.position)

                AdSize.RECTANGLE ->
                    AdFormat.RectangleBanner

                AdSize.LEADERBOARD ->
                    AdFormat.LeaderboardFormat

                is AdSize.ADAPTIVE -> AdFormat.AdaptiveFormat(width = it.width)

                is AdSize.ADAPTIVE.CollapsibleAdaptive -> AdFormat.AdaptiveFormat(
                    width = it.width,
                    position = it.position
                )

                is AdSize.CUSTOM -> {
                    // Custom sizes that match a standard slot map to that format: 320x100 becomes
                    // LargeBanner and 728x90 becomes LeaderboardFormat. Any other pair stays a
                    // CustomBanner with its own dimensions.
                    when {
                        it.width == 320 && it.height == 50 -> {
                            AdFormat.Banner()
                        }

                        it.width == 320 && (it.height == 90 || it.height == 100) -> {
                            AdFormat.LargeBanner()
                        }

                        it.width == 300 && it.height == 250 -> {
                            AdFormat.RectangleBanner
                        }

                        it.width == 728 && it.height == 90 -> {
                            AdFormat.LeaderboardFormat
                        }

                        else -> AdFormat.CustomBanner(width = it.width, height = it.height)
                    }
                }
            }
        }.sortedWith(PlacementOrderComparator(priorityOrder)))
    }

    private val bidPriceSet = AtomicBoolean(true)

    /**
     * Records the floor on this view and in the companion's mediationRates, which every instance
     * shares. A floor set through one view therefore affects the no-fill check in all of them.
     */
    fun sfp(floorPrice: Double) {
        bidPriceSet.set(true)
        synchronized(mediationRates) {
            mediationRates.add(floorPrice)
        }
        bidPrice = floorPrice
    }

    fun loadAd() {
        CrackleSdk.initialize(context, ::onSdkReady)
        // Cleared so that a destroyed view can load again. destroy also empties adSizes, though,
        // so setAdSizes must be called again first or the check below throws.
        isDestroyed.set(false)

        if (adSizes.isEmpty())
            throw IllegalArgumentException(context.resources.getString(R.string.banner_ad_size_txt))
        synchronized(mediationRates) {
            // Fails with no fill when the current bid equals a floor recorded by sfp plus the
            // 0.01 added by sendBidPrice. For example, sfp(1.5) and then sendBidPrice(1.5) give
            // 1.51 here, which matches 1.5 + 0.01 computed the same way.
            if (mediationRates.any { it + 0.01 == bidPrice }) {
                listener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }

        ActivityAdViewRegistry.registerActivityAdView(this)

        // Ad unit info is resolved from the first format; scheduleRefresh repeats the same lookup.
        val adUnitInfo = AdCacheManager.findAdUnitInfo(
            adSizes[0],
            adUnitId
        )

        loadAdForRequest(
            adRequestId = CrackleAdView.nextRequestId(),
            adUnitInfo = adUnitInfo
        )
        // Recorded once the load has started, even if loadAdForRequest ended in immediate no fill;
        // only the floor check above skips it.
        AdStats.recordLaunch(adUnitInfo.adUnitId)
    }

    /**
     * Returns the first element of the ad list as the view, or an empty FrameLayout with an error
     * report when there is none. Each successful call reschedules the refresh and records the
     * returned view as currentView for later teardown.
     */
    fun getView(): View {
        try {
            val internalView =
                ((currentAd?.ad as? List<*>)?.firstOrNull() as? ViewGroup)?.also { adView ->
                    // Detach the ad view from any previous parent before handing it out
                    adView.parent.let {
                        it as? ViewGroup
                    }?.removeView(adView)

                    // Attribution is added only when the global config and the ad's SSP both
                    // enable it.
                    if (AdCacheManager.config.adAttributionEnabled) {
                        synchronized(AdCacheManager.sspMap) {
                            val ssp = AdCacheManager.sspMap[currentAd?.ssp]
                            if (ssp?.isAdAttributionEnabled() == true) {
                                AttributionTracker.addAttribution(
                                    adView,
                                    context,
                                    currentAd?.ssp ?: ""
                                )
                            }
                        }
                    }
                } ?: let {
                    ErrorReporter2.reportError(
                        "Returned empty view in mediation. " +
                                "ad = ${currentAd.toString()}, " +
                                "ad?.ad = ${currentAd?.ad?.toString()}, " +
                                "ad?.ssp = ${currentAd?.ssp}, " +
                                "ad?.ad as? List<*> = ${currentAd?.ad as? List<*>}, " +
                                "firstOrNull() = ${(currentAd?.ad as? List<*>)?.firstOrNull()}, " +
                                "firstOrNull() is ViewGroup = ${(currentAd?.ad as? List<*>)?.firstOrNull() is ViewGroup}" +
                                "isAdDestroyed = $isDestroyed",
                        "GET_VIEW_EXCEPTION"
                    )
                    // The empty layout still becomes currentView and still arms the refresh, so a
                    // later refresh can replace it.
                    FrameLayout(context)
                }

            scheduleRefresh()
            currentView = internalView
            return internalView
        } catch (th: Throwable) {
            ErrorReporter2.reportError(th.stackTraceToString(), "ADD_AD_VIEW_EXCEPTION")
            return FrameLayout(context)
        }
    }

    private fun scheduleRefresh() {
        try {
            if (adSizes.isEmpty()) return
            // No refresh is scheduled while ActivityAdViewRegistry.isAdViewEnabled reports true
            // for this view.
            if (ActivityAdViewRegistry.isAdViewEnabled(this)) return
            val refreshInterval =
                AdCacheManager.findAdUnitInfo(
                    adSizes[0],
                    adUnitId
                ).refreshInterval
            // The interval is in seconds, so 30 posts the runnable 30000 ms later; zero turns
            // refresh off.
            if (refreshInterval == 0) return
            // Cancelling first keeps at most one pending refresh per view, since repeated getView
            // calls all pass through here.
            cancelRefresh()
            val delay = refreshInterval * 1000L

            // The refresh reruns the whole of loadAd, including the floor check and registration,
            // not only loadAdForRequest.
            refreshRunnable = Runnable { refreshAd(this) }

            AdCacheManager.handler.postDelayed(refreshRunnable!!, delay)
        } catch (th: Throwable) {
            ErrorReporter2.reportError(th.stackTraceToString(), "AD_VIEW_REFRESH_AD_EXCEPTION")
        }
    }

    private fun cancelRefresh() {
        // Removes only the runnable this view posted last; refreshRunnable itself is kept.
        refreshRunnable?.let { AdCacheManager.handler.removeCallbacks(it) }
    }

    fun sendBidPrice(bidPrice: Double) {
        bidPriceSet.set(false)
        // Raises the bid by 0.01, so 1.5 becomes 1.51, the value loadAd compares against recorded
        // floors.
        this.bidPrice = bidPrice + 0.01
    }

    /**
     * Reads adSizes[0], so it needs sizes set and must not follow destroy; it reports the current
     * bidPrice and ad.
     */
    fun sendWinNotice() {
        AdNoticeSender.sendWinNotice(
            format = adSizes[0],
            adUnitId = adUnitId,
            bidPrice = bidPrice,
            cachedAd = currentAd,
        )
    }

    fun sendLossNotice(winBidPrice: Double) {
        // Releases a missing or expired ad first, so after a successful release the loss notice
        // carries a null cached ad.
        if (currentAd?.expiry == null || currentAd?.expiry!! <= System.currentTimeMillis()) {
            destroyCurrentAd()
        }
        AdNoticeSender.sendLossNotice(
            format = adSizes[0],
            adUnitId = adUnitId,
            secondBidPrice = winBidPrice,
            cachedAd = currentAd
        )
    }

    fun destroy() {
        // getAndSet turns any second destroy into a no-op.
        if (isDestroyed.getAndSet(true)) return
        cancelRefresh()
        ActivityAdViewRegistry.unregisterActivityAdView(this)
        // May return a reusable ad to the cache instead of destroying it.
        destroyCurrentAd()
        listener = null
        adSizes.clear()
    }

    companion object {
        internal val helper = SspWaterfallLoader()
        internal val initialized = AtomicBoolean(false)
        /**
         * Shared by all instances. The explicit synchronized blocks around iteration are needed
         * because the synchronizedSet wrapper does not lock iteration by itself.
         */
        val mediationRates: MutableSet<Double> = Collections.synchronizedSet(mutableSetOf())

        private fun refreshAd(mediationAdView: CrackleMediationAdView) {
            mediationAdView.loadAd()
        }
    }
}
