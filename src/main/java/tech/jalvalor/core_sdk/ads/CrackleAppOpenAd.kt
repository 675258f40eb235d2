/*
 * Loads, caches and shows one App Open ad per instance, and hands the network load and the display
 * to FullScreenAdManager. The current CachedAd lives in loadedAd and is dropped through nonExpired
 * once expired, before each load, readiness check, loss notice and show. The price from
 * sendBidPrice or sfp is sent with each load, and it also decides whether loadAd stops early with
 * no fill against the floors recorded in the mediationRate set that all instances share. Call
 * setListener before loadAd and showAd, because both pass on the listener value held at call time.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.FillCheckListener
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.core.nonExpired
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/** Load and show App Open ads. */
class CrackleAppOpenAd(
    internal val context: Context,
    private val adUnitId: String?,
) {
    /**
     * Price sent with each load and win notice. It holds the bid plus one cent after sendBidPrice,
     * or the raw floor after sfp.
     */
    internal var bidPrice = 0.0
    internal var loadedAd: CachedAd? = null
    internal var adListener: CrackleAdListener? = null

    init {
        // Initialize
        CrackleSdk.initialize(context) {}
    }

    /**
     * This is declared after the init block, so Kotlin runs CrackleSdk.initialize before this
     * first lookup.
     */
    internal var adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.AO, adUnitId)

    constructor(context: Context) : this(context, null)

    fun loadAd() {
        // Drops the held ad if it has expired, so a stale ad is never reported as loaded.
        loadedAd = loadedAd.nonExpired

        val cachedAd = loadedAd
        if (cachedAd != null) {
            // A still-valid cached ad ends the load at once. Its eCpm is reported only when
            // config.z is set, and 0.0 otherwise.
            adListener?.onAdLoaded(if (AdCacheManager.config.z) cachedAd.adResponse.eCpm else 0.0)
            return
        }
        
        // Looked up again on each load, so the load uses whatever findAdUnitInfo returns now
        // rather than the value from construction.
        adUnitInfo = AdCacheManager.findAdUnitInfo(AdFormat.AO, adUnitId)

        // A floor price already used for this bid means there is no fill
        synchronized(mediationRate) {
            // sendBidPrice stores the received bid plus 0.01, so each floor recorded by sfp gets
            // the same 0.01 before the match. A match ends the load with no fill.
            if (mediationRate.any { it + 0.01 == bidPrice }) {
                adListener?.onAdFailedToLoad(AdErrors.noFill)
                return
            }
        }

        // The current time in milliseconds goes along as text, and each of the three reference
        // objects is given this instance.
        FullScreenAdManager.loadFullScreenAd(
            bidPrice,
            System.currentTimeMillis().toString(),
            LoadAndCacheAdReference(this),
            AppOpenLoadReference(this),
            AppOpenResultSetter(this),
            adUnitInfo,
            adListener
        )
        // Recorded for every load that gets past the cache and floor checks above, whatever the
        // outcome of the load.
        AdStats.recordLaunch(adUnitInfo.b)
    }

    /** Set the price that has been received from bidding. */
    fun sendBidPrice(bidPrice: Double) {
        // One cent is added here, and loadAd adds the same cent to each floor before matching.
        // For example, a bid of 2.00 is stored as 2.01.
        this.bidPrice = bidPrice + 0.01
    }

    fun sendLossNotice(winBidPrice: Double) {
        loadedAd = loadedAd.nonExpired

        // Refreshed first, so an expired ad is passed on as null.
        AdNoticeSender.sendLossNotice(AdFormat.AO, adUnitId.orEmpty(), winBidPrice, loadedAd)
    }

    fun sendWinNotice() {
        // Reports the stored bidPrice, which includes the added cent after sendBidPrice.
        AdNoticeSender.sendWinNotice(AdFormat.AO, adUnitId.orEmpty(), bidPrice, loadedAd)
    }

    /**
     * Set the ad listener.
     * This should be done before loading an ad.
     */
    fun setListener(listener: CrackleAdListener) {
        this.adListener = listener
    }

    /**
     * Check that an ad is ready to be shown.
     */
    val isReady: Boolean
        get() {
            loadedAd = loadedAd.nonExpired

            val adUnit = adUnitInfo

            // A held, unexpired ad makes the unit ready without asking the cache.
            if (loadedAd != null) return true

            // Starts false and is read as soon as queryCachedAds returns, so only a
            // FillCheckListener result set before that return counts as ready.
            val ready = Ref.BooleanRef()
            FullScreenAdManager.queryCachedAds(adUnit, bidPrice, FillCheckListener(adUnit, ready))
            return ready.element
        }

    fun sfp(floorPrice: Double) {
        // The set is already synchronized, but this lock is still taken so that the add and
        // loadAd's iteration lock the same monitor.
        synchronized(mediationRate) {
            mediationRate.add(floorPrice)
        }
        // The floor is stored without the extra cent. loadAd then finds a match only if a later
        // sendBidPrice adds the cent back, or if another recorded floor lies one cent below.
        this.bidPrice = floorPrice
    }

    /**
     * Show the ad.
     */
    fun showAd(activity: Activity) {
        loadedAd = loadedAd.nonExpired

        FullScreenAdManager.showFullScreenAd(
            activity,
            loadedAd,
            adUnitInfo,
            bidPrice,
            adListener,
            {
                // Passed as a callback that starts a fresh load whenever FullScreenAdManager
                // invokes it.
                loadAd()
            },
            { ssp, native ->
                if (native.ad !is ViewGroup) {
                    val now = System.currentTimeMillis()
                    ssp.showAppOpenAd(
                        activity, native.ad,
                        SspAdLoader.createAdRequest(
                            native.placement, activity, native.adUnitInfo, now.toString(), adListener, bidPrice, true,
                            EmptyUnitCallback, 0, 0, 0, AdResult(), false, native.placement, 0, now, native.adSettings, false
                        ),
                        AppOpenAdCacheReporter(this, native),
                        PriceReportLambda(native)
                    )
                    // Cleared once the ad is handed over, so the same ad is not shown again.
                    loadedAd = null
                } else {
                    activity.startActivity(
                    Intent(activity, CrackleFullScreenActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .also {
                            // These static fields are written inside also, while the Intent is
                            // built and before startActivity runs, so the new activity can read
                            // them in onCreate.
                            CrackleFullScreenActivity.crackleAdListener = adListener
                            CrackleFullScreenActivity.adViewReference = WeakReference(native.ad as? ViewGroup)
                            CrackleFullScreenActivity.adToDestroy = WeakReference(native.ad)
                            CrackleFullScreenActivity.sspName = ssp.name
                        }
                )
                    loadedAd = null
                }
            }
        )
    }

    companion object {
        internal val initialized = AtomicBoolean(false)

        /**
         * Shared by every instance. Only sfp adds to this private set and nothing here removes
         * entries, so a recorded floor keeps matching for as long as the class is loaded.
         */
        private val mediationRate = Collections.synchronizedSet(mutableSetOf<Double>())
    }
}
