/*
 * Adapts the IronSource LevelPlay SDK to the SSP interface. It loads banners, interstitials and
 * rewarded videos, caches ready ads in AdManager and forwards SDK events to the core listeners.
 * Each format has an AtomicBoolean in the companion that a load claims and that failure, close,
 * show failure or banner destroy clears; the isXSupported checks report false while it is set.
 * Loads run on the process lifecycle scope with the IO dispatcher. Showing an ad replaces the
 * SDK-wide interstitial or rewarded listener set during loading, and a per-ad-unit callback waits
 * in a map until impression data for that id arrives.
 */
package tech.jalvalor.s2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.WaterfallConfiguration
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlay
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.BidListener
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Instances hold no state of their own. The activity reference, load flags and pending callbacks
 * live in the companion, so every instance, including the shared one, reads and writes the same
 * values.
 */
class IronSourceSsp : SSP {

    companion object {
        /**
         * Held weakly so that a finished Activity can still be collected. loadBannerAd and
         * loadUnifiedAd store it when they are handed an Activity context, and later banner loads
         * without one reuse it.
         */
        private var currentActivity: WeakReference<Activity>? = null

        /**
         * Returns null if no Activity was ever stored or the stored one has been collected; banner
         * loads then fail at once.
         */
        internal fun getActivity(): Activity? = currentActivity?.get()

        /**
         * Replaces any earlier reference, so only the most recent Activity is remembered.
         */
        internal fun setActivity(newActivity: Activity) {
            currentActivity = WeakReference(newActivity)
        }

        // Callbacks keyed by ad unit id, run once when impression data for that unit arrives
        private val pendingCallbacks = mutableMapOf<String, () -> Unit>()
        /**
         * Set from the moment startBannerLoad claims it until the load fails, throws, or
         * destroyBanner runs. A successful load leaves it set, so isBannerAdSupported stays false
         * until that banner is destroyed.
         */
        private val bannerLoading = AtomicBoolean(false)
        /**
         * Stays set after a successful load and clears only on load failure, close, show failure
         * or a thrown error. isInterstitialSupported therefore refuses a new load while a ready ad
         * is waiting to be shown.
         */
        private val interstitialLoading = AtomicBoolean(false)
        /**
         * Follows the same lifecycle as interstitialLoading, but for rewarded video, and backs
         * isRewardedSupported.
         */
        private val rewardedLoading = AtomicBoolean(false)
        /**
         * Single shared instance, created together with the companion.
         */
        internal val instance = IronSourceSsp()

        /**
         * Runs the caller's init callback; init hands it to IronSource.init, which invokes it when
         * initialisation completes.
         */
        private fun invokeCallback(callback: () -> Unit) = callback()

        /**
         * Handles a loaded banner. The layout is removed from any current parent first, because
         * Android refuses to add a View that already has a parent to another container. The cached
         * banner can then be attached wherever it is shown. This path never clears bannerLoading.
         */
        private fun onBannerAdLoaded(
            bannerLayout: IronSourceBannerLayout, info: AdInfo,
            adSize: ISBannerSize, activity: Activity,
            ssp: IronSourceSsp, adFormat: AdFormat,
            timeout: Int, placementId: String,
            adUnitId: String, callback: () -> Unit,
            loadCallback: (Double) -> Unit, adListener: CrackleAdViewAdListener
        ) {
            (bannerLayout.parent as? ViewGroup)?.removeView(bannerLayout)
            // AdInfo.revenue is scaled by 1000 and a missing value becomes 0. For example, revenue
            // 0.002 gives adRevenue 2.0.
            val adRevenue = (info.revenue ?: 0.0) * 1000
            val crackleAd = CrackleAd(adRevenue, adSize.width, adSize.height)
            // The banner is cached as a one-element list. A cacheTime of zero or less falls back
            // to 55.
            AdManager.cacheAd(
                activity.applicationContext, ssp.name, adFormat, listOf(bannerLayout),
                if (timeout > 0) timeout else 55, placementId, crackleAd, ""
            )
            // Runs later from onImpressionData when impression data names this ad unit. A second
            // load for the same id before then replaces the earlier callback.
            pendingCallbacks[adUnitId] = callback
            // The ad is cached before either listener hears of it. loadCallback receives the raw
            // revenue, while onAdLoaded receives the value scaled by 1000.
            loadCallback(info.revenue ?: 0.0)
            adListener.onAdLoaded(adRevenue)
        }

        /**
         * Caches a ready interstitial with size 0×0. The cached ad object is the adUnitId String,
         * which showInterstitialAd later receives as its ad argument and requires to be a String.
         */
        private fun onInterstitialAdReady(
            info: AdInfo?, context: Context,
            ssp: IronSourceSsp, adUnitId: String,
            timeout: Int, placementId: String, callback: () -> Unit,
            loadCallback: (Double) -> Unit, adListener: CrackleAdListener
        ) {
            // A null AdInfo or null revenue gives 0.0. Revenue 0.0015 becomes 1.5.
            val adRevenue = (info?.revenue ?: 0.0) * 1000
            val crackleAd = CrackleAd(adRevenue, 0, 0)
            // A cacheTime of zero or less falls back to 230.
            AdManager.cacheAd(
                context.applicationContext, ssp.name, AdFormat.I, adUnitId,
                if (timeout > 0) timeout else 230, placementId, crackleAd, ""
            )
            pendingCallbacks[adUnitId] = callback
            loadCallback(info?.revenue ?: 0.0)
            adListener.onAdLoaded(adRevenue)
        }

        /**
         * Mirrors onInterstitialAdReady for rewarded video. loadRewardedAd passes its activity
         * string parameter here as placementId.
         */
        private fun onRewardedAdReady(
            info: AdInfo?, context: Context,
            ssp: IronSourceSsp, adUnitId: String,
            timeout: Int, placementId: String, callback: () -> Unit,
            loadCallback: (Double) -> Unit, adListener: CrackleAdListener
        ) {
            val adRevenue = (info?.revenue ?: 0.0) * 1000
            val crackleAd = CrackleAd(adRevenue, 0, 0)
            AdManager.cacheAd(
                context.applicationContext, ssp.name, AdFormat.R, adUnitId,
                if (timeout > 0) timeout else 230, placementId, crackleAd, ""
            )
            pendingCallbacks[adUnitId] = callback
            loadCallback(info?.revenue ?: 0.0)
            adListener.onAdLoaded(adRevenue)
        }

        /**
         * Clears the interstitial flag before reporting, so a listener that retries from inside
         * onAdFailedToLoad finds the slot free.
         */
        private fun onInterstitialAdLoadFailed(adListener: CrackleAdListener, ssp: IronSourceSsp, ironSourceError: IronSourceError?) {
            interstitialLoading.set(false)
            adListener.onAdFailedToLoad(ssp.toAdsError(ironSourceError))
        }

        /**
         * Rewarded counterpart of onInterstitialAdLoadFailed.
         */
        private fun onRewardedAdLoadFailed(adListener: CrackleAdListener, ssp: IronSourceSsp, ironSourceError: IronSourceError?) {
            rewardedLoading.set(false)
            adListener.onAdFailedToLoad(ssp.toAdsError(ironSourceError))
        }

        /**
         * Closing the shown ad is what releases the interstitial slot after a successful load.
         */
        private fun onInterstitialAdClosed(adListener: CrackleAdListener) {
            interstitialLoading.set(false)
            adListener.onAdDismissed()
        }

        /**
         * Closing the shown rewarded ad releases the rewarded slot.
         */
        private fun onRewardedAdClosed(adListener: CrackleAdListener) {
            rewardedLoading.set(false)
            adListener.onAdDismissed()
        }

        /**
         * Releases the slot, reports the SDK error to the listener, then logs the SDK message. The
         * message is null when no error object was supplied.
         */
        private fun onInterstitialAdShowFailed(adListener: CrackleAdListener, ssp: IronSourceSsp, ironSourceError: IronSourceError?) {
            interstitialLoading.set(false)
            adListener.onAdFailedToShow(ssp.toAdsError(ironSourceError))
            AdManager.logSspException(
                "onAdShowFailedInterstitial=${ironSourceError?.errorMessage}",
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }

        /**
         * Rewarded counterpart of onInterstitialAdShowFailed.
         */
        private fun onRewardedAdShowFailed(adListener: CrackleAdListener, ssp: IronSourceSsp, ironSourceError: IronSourceError?) {
            rewardedLoading.set(false)
            adListener.onAdFailedToShow(ssp.toAdsError(ironSourceError))
            AdManager.logSspException(
                "onAdShowFailedRewarded=${ironSourceError?.errorMessage}",
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }

        /**
         * Uses the impression's placement as the key into pendingCallbacks. A null impression or
         * null placement returns without doing anything. A matching callback runs once and is then
         * removed; if no entry matches, nothing happens.
         */
        private fun onImpressionData(impressionData: ImpressionData?) {
            val adUnitIdentifier = impressionData?.placement ?: return
            pendingCallbacks[adUnitIdentifier]?.invoke()
            pendingCallbacks.remove(adUnitIdentifier)
        }
    }

    /**
     * Passed as the ssp name whenever an ad is cached in AdManager.
     */
    override val name get() = "9"

    /**
     * All work happens asynchronously. An empty appKey skips everything, and callback then never
     * runs. A thrown error is logged and also leaves callback unrun.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        callback: () -> Unit
    ) {
        // Runs on the process lifecycle scope, so it is not tied to any Activity.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (appKey.isNotEmpty()) {
                    (context.applicationContext as? android.app.Application)?.registerActivityLifecycleCallbacks(
                        LifecycleManager()
                    )
                    // A manual rewarded listener with empty bodies is installed before init.
                    // loadRewardedAd and showRewardedAd later replace it with ones that forward
                    // events.
                    IronSource.setLevelPlayRewardedVideoManualListener(object : LevelPlayRewardedVideoManualListener {
                        override fun onAdReady(adInfo: AdInfo?) {}
                        override fun onAdLoadFailed(ironSourceError: IronSourceError?) {}
                        override fun onAdOpened(adInfo: AdInfo?) {}
                        override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) {}
                        override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {}
                        override fun onAdClosed(adInfo: AdInfo?) {}
                        override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {}
                    })
                    // Consent is passed to the SDK only when the init info carries a value.
                    crackleInitializationInfo.consent?.let { IronSource.setConsent(it) }
                    // Impression data drives onImpressionData, which runs the callbacks stored
                    // when ads were cached.
                    IronSource.addImpressionDataListener(::onImpressionData)

                    // Initialises the banner, interstitial and rewarded video units together.
                    // Completion runs the caller's callback.
                    IronSource.init(
                        context,
                        appKey,
                        { invokeCallback(callback) },
                        IronSource.AD_UNIT.BANNER,
                        IronSource.AD_UNIT.INTERSTITIAL,
                        IronSource.AD_UNIT.REWARDED_VIDEO
                    )
                }
            } catch (e: Throwable) {
                AdManager.logSspException(
                    e.stackTraceToString(),
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Fixed capability answers. Floor prices are supported through applyWaterfallFloor.
     */
    override fun canSetFloorPrice() = true

    override fun canPassKeyValueInReporting() = false

    override fun isAppOpenSupported() = false

    override fun isAdAttributionEnabled() = true

    override fun isCachingSupported() = true

    override fun isFSNSupported() = false

    override fun isRewardedInterstitialSupported() = false

    override fun isNativeAdSupported() = false

    /**
     * Bidding is not supported; getBid does nothing and never calls its listener.
     */
    override fun isBidSupported() = false

    /**
     * True only for one of the ten listed formats, and only while no banner load holds the slot.
     * For example, AdFormat.RB gives true when bannerLoading is false and false while another
     * banner is pending.
     */
    override fun isBannerAdSupported(adFormat: AdFormat) =
        (adFormat is AdFormat.B || adFormat is AdFormat.U ||
                adFormat is AdFormat.LB || adFormat is AdFormat.LU ||
                adFormat is AdFormat.RB || adFormat is AdFormat.RU ||
                adFormat is AdFormat.CB || adFormat is AdFormat.CU ||
                adFormat is AdFormat.LeB || adFormat is AdFormat.LeU) && !bannerLoading.get()

    /**
     * False between a load claim and its release, including while a loaded ad waits to be shown.
     */
    override fun isInterstitialSupported() = !interstitialLoading.get()

    /**
     * Same rule as isInterstitialSupported, using the rewarded flag.
     */
    override fun isRewardedSupported() = !rewardedLoading.get()

    /**
     * No-op; the BidListener is never called.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        adSize: Double,
        adSizePx: String,
        isBannerEnabled: Boolean,
        source: String,
        crackleInAppListener: BidListener
    ) = Unit

    /**
     * App open ads are unsupported; nothing is loaded and no listener is called.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        placement: Any,
        sspBundle: Bundle,
        cacheTime: Int,
        placementId: String
    ) = Unit

    /**
     * callback is stored until impression, and callback2 receives the raw load revenue. The slot
     * is claimed synchronously, before the coroutine starts, so two racing calls cannot both
     * proceed.
     */
    fun startBannerLoad(
        activity: Activity,
        adUnitId: String,
        format: AdFormat,
        listener: CrackleAdViewAdListener,
        callback: () -> Unit,
        callback2: (Double) -> Unit,
        price: Double,
        cacheTime: Int,
        placementId: String
    ) {
        // Only one banner may be loading at a time
        if (bannerLoading.getAndSet(true)) {
            // A rejected second call gets the generic error with code -1 and message "Internal
            // Error". It does not touch the slot the first call holds.
            listener.onAdFailedToLoad(toAdsError())
            return
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The floor is set for the banner unit before the banner is created and loaded. A
                // price of zero or less clears any earlier floor.
                applyWaterfallFloor(price, IronSource.AD_UNIT.BANNER)
                val adSize = format.toBannerSize()
                val bannerLayout = IronSource.createBanner(activity, adSize)
                // The listener is attached before loadBanner, so load results reach it.
                bannerLayout.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                    override fun onAdLoaded(adInfo: AdInfo) {
                        onBannerAdLoaded(bannerLayout, adInfo, adSize, activity, this@IronSourceSsp, format, cacheTime, placementId, adUnitId, callback, callback2, listener)
                    }

                    // destroyBanner also clears bannerLoading, so the explicit set here and the
                    // one inside destroyBanner do the same thing.
                    override fun onAdLoadFailed(error: IronSourceError?) {
                        bannerLoading.set(false)
                        destroyBanner(bannerLayout)
                        listener.onAdFailedToLoad(toAdsError(error))
                    }
                    override fun onAdClicked(adInfo: AdInfo?) { listener.onAdClicked() }
                    override fun onAdScreenPresented(adInfo: AdInfo?) {}
                    override fun onAdScreenDismissed(adInfo: AdInfo?) {}
                    override fun onAdLeftApplication(adInfo: AdInfo?) {}
                })
                // adUnitId is passed as the placement name.
                IronSource.loadBanner(bannerLayout, adUnitId)
            } catch (tr: Throwable) {
                AdManager.logSspException(
                    tr.stackTraceToString(),
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
                // Releasing the slot here lets a later call retry after a thrown SDK error.
                bannerLoading.set(false)
                listener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * Stores the context when it is an Activity; otherwise the last stored Activity is used. With
     * neither, the listener fails at once and the slot is not touched. adFormat must hold at least
     * one element when containObjectInList is false. customObj becomes the placementId used when
     * caching.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        sspBundle: Bundle,
        cacheTime: Int,
        containObjectInList: Boolean,
        customObj: String,
        activity: String
    ) {
        if (context is Activity) setActivity(context)
        getActivity()?.let {
            // containObjectInList selects a fresh AdFormat.B() instead of reading the list.
            val format = if (containObjectInList) AdFormat.B() else adFormat[0]
            startBannerLoad(
                it, adUnitId, format, crackleAdViewAdListener, fallbackListener,
                loadCallback, price, cacheTime, customObj
            )
        } ?: crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
    }

    /**
     * Same flow as loadBannerAd, except that containObjectInList selects AdFormat.U().
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        sspBundle: Bundle,
        cacheTime: Int,
        containObjectInList: Boolean,
        customObj: String,
        templateType: String,
        activity: String
    ) {
        if (context is Activity) setActivity(context)
        getActivity()?.let {
            val format = if (containObjectInList) AdFormat.U() else adFormat[0]
            startBannerLoad(
                it, adUnitId, format, crackleAdViewAdListener, fallbackListener,
                loadCallback, price, cacheTime, customObj
            )
        } ?: crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
    }

    /**
     * Claims the interstitial slot atomically, sets the floor, installs an SDK-wide interstitial
     * listener, then starts the load. No ad unit id is passed to loadInterstitial; adUnitId is
     * used only as the cache key and cached ad object.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        sspBundle: Bundle,
        cacheTime: Int,
        customObj: String,
        placementId: String
    ) {
        if (interstitialLoading.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(toAdsError())
            return
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                applyWaterfallFloor(price, IronSource.AD_UNIT.INTERSTITIAL)
                // The SDK keeps one interstitial listener, so this replaces whatever listener an
                // earlier load or show installed.
                IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
                    override fun onAdReady(adInfo: AdInfo?) {
                        onInterstitialAdReady(adInfo, context, this@IronSourceSsp, adUnitId, cacheTime, placementId, fallbackListener, loadCallback, crackleAdListener)
                    }

                    override fun onAdLoadFailed(ironSourceError: IronSourceError?) = onInterstitialAdLoadFailed(crackleAdListener, this@IronSourceSsp, ironSourceError)
                    override fun onAdOpened(adInfo: AdInfo?) { crackleAdListener.onAdDisplayed() }
                    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) = onInterstitialAdShowFailed(crackleAdListener, this@IronSourceSsp, ironSourceError)
                    override fun onAdClicked(adInfo: AdInfo?) { crackleAdListener.onAdClicked() }
                    override fun onAdClosed(adInfo: AdInfo?) = onInterstitialAdClosed(crackleAdListener)
                    // A successful show needs no action; the slot is released later by onAdClosed.
                    override fun onAdShowSucceeded(adInfo: AdInfo?) = Unit
                })
                IronSource.loadInterstitial()
            } catch (tr: Throwable) {
                AdManager.logSspException(
                    tr.stackTraceToString(),
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
                // Releases the slot so a later load can proceed after a thrown error.
                interstitialLoading.set(false)
                crackleAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * Native ads are unsupported; the listener is never called.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        sspBundle: Bundle,
        cacheTime: Int,
        placementId: String,
        customObj: String
    ) = Unit

    /**
     * Same claim, floor, listener and load sequence as loadInterstitialAd, using the rewarded slot
     * and rewarded video unit. The activity string, not placementId, is forwarded as the placement
     * for caching.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        placementId: String,
        sspBundle: Bundle,
        cacheTime: Int,
        customObj: String,
        activity: String
    ) {
        if (rewardedLoading.getAndSet(true)) {
            crackleAdListener.onAdFailedToLoad(toAdsError())
            return
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                applyWaterfallFloor(price, IronSource.AD_UNIT.REWARDED_VIDEO)
                IronSource.setLevelPlayRewardedVideoManualListener(object : LevelPlayRewardedVideoManualListener {
                    override fun onAdReady(adInfo: AdInfo?) {
                        onRewardedAdReady(adInfo, context, this@IronSourceSsp, adUnitId, cacheTime, activity, fallbackListener, loadCallback, crackleAdListener)
                    }

                    override fun onAdOpened(adInfo: AdInfo?) = crackleAdListener.onAdDisplayed()
                    override fun onAdShowFailed(ironSourceError: IronSourceError?, adInfo: AdInfo?) = onRewardedAdShowFailed(crackleAdListener, this@IronSourceSsp, ironSourceError)
                    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) = crackleAdListener.onAdClicked()
                    override fun onAdClosed(adInfo: AdInfo?) = onRewardedAdClosed(crackleAdListener)
                    // Rewards are ignored during loading. Only the listener installed by
                    // showRewardedAd delivers them.
                    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) = Unit
                    override fun onAdLoadFailed(ironSourceError: IronSourceError?) = onRewardedAdLoadFailed(crackleAdListener, this@IronSourceSsp, ironSourceError)
                })
                IronSource.loadRewardedVideo()
            } catch (tr: Throwable) {
                AdManager.logSspException(
                    tr.stackTraceToString(),
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
                rewardedLoading.set(false)
                crackleAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * Rewarded interstitials are unsupported; nothing is loaded.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        fallbackListener: () -> Unit,
        loadCallback: (Double) -> Unit,
        price: Double,
        sspAdObject: Any,
        sspBundle2: String,
        sspBundle: Bundle,
        cacheTime: Int,
        customObj: String,
        activity: String
    ) = Unit

    /**
     * Accepts either a container whose first child is the banner, or the banner layout itself, and
     * destroys whichever matches. An empty container yields a null child, which fails the type
     * check. Any non-ViewGroup is only logged. The work runs asynchronously on the IO dispatcher.
     */
    override fun destroyBannerAd(any: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                when (any) {
                    is ViewGroup -> {
                        val bannerLayout = any.getChildAt(0)
                        if (bannerLayout is IronSourceBannerLayout) destroyBanner(bannerLayout)
                        if (any is IronSourceBannerLayout) destroyBanner(any)
                    }
                    else -> AdManager.logSspException(
                        "anyDestroyBanner=$any",
                        "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                    )
                }
            } catch (tr: Throwable) {
                AdManager.logSspException(
                    tr.stackTraceToString(),
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Clears bannerLoading before calling the SDK, so the slot is released even if destroyBanner
     * throws. Any error is swallowed, and a null banner is handed to the SDK as is.
     */
    fun destroyBanner(ironSourceBanner: IronSourceBannerLayout?) {
        try {
            // Frees the banner slot so another banner can be loaded
            bannerLoading.set(false)
            IronSource.destroyBanner(ironSourceBanner)
        } catch (_: Throwable) {
            // ignored
        }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) = Unit

    override fun registerWebView(webView: WebView) = Unit

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        click: () -> Unit,
        onRevenuePaid: (Double) -> Unit
    ) = Unit

    /**
     * Shows only when the SDK reports an interstitial ready and ad is a String, namely the
     * adUnitId cached by onInterstitialAdReady. The show-time listener replaces the load-time one,
     * so load events are ignored from here on.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        click: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cacheTime: Int
    ) {
        try {
            if (IronSource.isInterstitialReady() && ad is String) {
                IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
                    override fun onAdClosed(adInfo: AdInfo?) = onInterstitialAdClosed(crackleAdListener)
                    override fun onAdReady(adInfo: AdInfo?) = Unit
                    override fun onAdLoadFailed(ironSourceError: IronSourceError?) = Unit
                    override fun onAdOpened(adInfo: AdInfo?) = crackleAdListener.onAdDisplayed()
                    override fun onAdShowSucceeded(ad: AdInfo?) = Unit
                    override fun onAdClicked(ad: AdInfo?) = crackleAdListener.onAdClicked()
                    override fun onAdShowFailed(error: IronSourceError?, ad: AdInfo?) = onInterstitialAdShowFailed(crackleAdListener, this@IronSourceSsp, error)
                })
                // The String ad is passed as the placement name, and a successful hand-off returns
                // before the failure path.
                IronSource.showInterstitial(activity, ad)
                return
            } else {
                AdManager.logSspException(
                    "adInterstitial=$ad",
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        } catch (tr: Throwable) {
            AdManager.logSspException(
                tr.stackTraceToString(),
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // Reached when no interstitial is ready, ad is not a String, or a call threw. The slot is
        // freed and the caller gets the generic error.
        interstitialLoading.set(false)
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Native ads are unsupported; an empty FrameLayout is returned so callers still get a view.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    /**
     * Returns an empty FrameLayout, the same as showMaxNativeAd.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): FrameLayout = FrameLayout(context)

    /**
     * Same gate and flow as showInterstitialAd, using rewarded video availability and the rewarded
     * slot. onAdRewarded forwards a reward to crackleUserRewardListener.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        click: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cacheTime: Int
    ) {
        try {
            if (IronSource.isRewardedVideoAvailable() && ad is String) {
                IronSource.setLevelPlayRewardedVideoManualListener(object : LevelPlayRewardedVideoManualListener {
                    override fun onAdReady(adInfo: AdInfo?) = Unit
                    override fun onAdOpened(adInfo: AdInfo?) = crackleAdListener.onAdDisplayed()
                    override fun onAdLoadFailed(adError: IronSourceError?) = Unit
                    override fun onAdShowFailed(adError: IronSourceError?, adInfo: AdInfo?) = onRewardedAdShowFailed(crackleAdListener, this@IronSourceSsp, adError)
                    // Each reward event yields a default CrackleReward; the placement and AdInfo
                    // are not read.
                    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) = crackleUserRewardListener.onUserRewarded(CrackleReward())
                    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) = crackleAdListener.onAdClicked()
                    override fun onAdClosed(adInfo: AdInfo?) = onRewardedAdClosed(crackleAdListener)
                })
                IronSource.showRewardedVideo(activity, ad)
                return
            } else {
                AdManager.logSspException(
                    "adRewarded=$ad",
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        } catch (tr: Throwable) {
            AdManager.logSspException(
                tr.stackTraceToString(),
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // Reached when no video is available, ad is not a String, or a call threw.
        rewardedLoading.set(false)
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Rewarded interstitials are unsupported; no listener is called.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdClick: () -> Unit,
        onRevenuePaid: (Double) -> Unit,
        cacheTime: Int
    ) = Unit

    /**
     * Sets the floor per ad unit, so a banner floor leaves the interstitial floor untouched. For
     * example, price 1.5 sets floor 1.5, while 0, a negative value or NaN fails the > 0 test and
     * installs an empty configuration, clearing any earlier floor.
     */
    fun applyWaterfallFloor(price: Double, adUnit: IronSource.AD_UNIT) {
        if (price > 0) {
            IronSource.setWaterfallConfiguration(
                WaterfallConfiguration.builder()
                    .setFloor(price)
                    .build(),
                adUnit
            )
        } else {
            IronSource.setWaterfallConfiguration(WaterfallConfiguration.empty(), adUnit)
        }
    }

    /**
     * With no error, returns code -1 and message "Internal Error". With an error, its code is
     * kept, and its message is used unless it is null.
     */
    fun toAdsError(ironSourceError: IronSourceError? = null): AdsError = AdsError(
        ironSourceError?.errorCode ?: -1,
        ironSourceError?.errorMessage ?: "Internal Error"
    )

    /**
     * Maps the paired formats to the SDK's fixed sizes. AdFormat.CB and AdFormat.CU build a custom
     * size from their w and h, and any other format falls back to ISBannerSize.BANNER.
     */
    fun AdFormat.toBannerSize(): ISBannerSize = when (this) {
        is AdFormat.B, is AdFormat.U -> ISBannerSize.BANNER
        is AdFormat.LB, is AdFormat.LU -> ISBannerSize.LARGE
        AdFormat.RB, AdFormat.RU -> ISBannerSize.RECTANGLE
        AdFormat.LeB, AdFormat.LeU -> ISBannerSize.SMART
        is AdFormat.CB -> ISBannerSize(this.w, this.h)
        is AdFormat.CU -> ISBannerSize(this.w, this.h)
        else -> ISBannerSize.BANNER
    }
}
