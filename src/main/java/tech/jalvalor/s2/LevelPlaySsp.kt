/*
 * Adapts the LevelPlay and IronSource mediation SDK to the core SSP interface. It reports which ad
 * formats this network handles, and turns load, show and destroy requests into calls on helpers
 * from tech.jalvalor.levelplay or on LevelPlay views. Nearly every request is launched through
 * runInIO on the process lifecycle scope with the IO dispatcher, so callers learn the outcome only
 * through the listeners and callbacks they pass in. Banner loads are built here with
 * LevelPlayBannerAdView and BannerAdListener, and native ads are wrapped by wrapNativeAd and later
 * rendered into a NativeAdLayout. Failures are logged through AdManager.logSspException with
 * getLogDebugInfo and mapped to AdsError by toAdsError.
 */
package tech.jalvalor.s2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.WaterfallConfiguration
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdInAppListener
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.levelplay.LoadInterstitialAdCoroutine
import tech.jalvalor.levelplay.LoadNativeAdCoroutine
import tech.jalvalor.levelplay.LoadRewardedAdCoroutine
import tech.jalvalor.levelplay.LoadRewardedInterstitialCoroutine
import tech.jalvalor.levelplay.RetryInitCoroutine
import tech.jalvalor.levelplay.runAppOpenAd
import tech.jalvalor.levelplay.runInterstitialAd
import tech.jalvalor.levelplay.runRewardedAd

/**
 * Every load, show and destroy entry point returns Unit at once and works in a launched coroutine,
 * except showMaxNativeAd and showNativeAd, which build and return their view on the calling
 * thread.
 */
class LevelPlaySsp : SSP {

    companion object {
        /**
         * Shared adapter, created eagerly when the companion object is first touched and visible
         * only inside this module.
         */
        internal val instance = LevelPlaySsp()

        @JvmField
        val callbacks: MutableMap<String, () -> Unit> = mutableMapOf()
    }

    /**
     * Network identifier that wrapNativeAd stores as networkName on every CrackleNativeAd it
     * builds.
     */
    override val name: String
        get() = "2"

    // A non-positive floor clears the waterfall configuration of the ad unit.
    fun setWaterfallFloor(floor: Double, adUnit: IronSource.AD_UNIT) {
        // For example, a floor of 0.5 builds a configuration with that floor for the given unit,
        // while 0.0 and -1.0 both fall to WaterfallConfiguration.empty(). The setting goes through
        // the static IronSource API, keyed by ad unit.
        if (floor > 0.0) {
            IronSource.setWaterfallConfiguration(
                WaterfallConfiguration.builder().setFloor(floor).build(), adUnit
            )
        } else {
            IronSource.setWaterfallConfiguration(
                WaterfallConfiguration.empty(), adUnit
            )
        }
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        callback: () -> Unit
    ) {
        // initTask receives this adapter, the context, the app key, the initialization info and
        // the callback; classPath is not forwarded.
        runInIO { initTask(appKey, crackleInitializationInfo, this@LevelPlaySsp, context, callback) }
    }

    /**
     * retryAttempt defaults to 0 and is handed unchanged to RetryInitCoroutine, together with the
     * same app key, context, this adapter and callback.
     */
    fun retryInit(
        context: Context,
        appKey: String,
        callback: () -> Unit,
        retryAttempt: Int = 0
    ) {
        runInIO {
            RetryInitCoroutine(
                retryAttempt, appKey, context, this@LevelPlaySsp, callback
            ).run()
        }
    }

    /**
     * Capability flags read by the mediation core. isBidSupported, isFSNSupported and
     * canPassKeyValueInReporting return false, and getBid further down has an empty body.
     */
    override fun isCachingSupported() = true

    override fun isRewardedSupported() = true

    override fun isInterstitialSupported() = true

    override fun isNativeAdSupported() = true

    /**
     * Only the eight banner-type formats listed return true, and each of them has an explicit
     * branch in toAdSize. A format such as AdFormat.Native returns false here.
     */
    override fun isBannerAdSupported(adFormat: AdFormat) = adFormat is AdFormat.Banner ||
            adFormat is AdFormat.UnifiedBanner ||
            adFormat is AdFormat.LargeBanner ||
            adFormat is AdFormat.LargeUnifiedBanner ||
            adFormat is AdFormat.CustomBanner ||
            adFormat is AdFormat.CustomUnifiedBanner ||
            adFormat is AdFormat.RectangleBanner ||
            adFormat is AdFormat.RectangleUnifiedBanner

    override fun isBidSupported() = false

    override fun isAppOpenSupported() = true

    override fun canPassKeyValueInReporting(): Boolean = false

    /**
     * Floors reach the network through setWaterfallFloor, through setBidFloor in loadBannerAd, and
     * as the bidFloor argument of each load coroutine.
     */
    override fun canSetFloorPrice(): Boolean = true

    override fun isFSNSupported(): Boolean = false

    override fun isRewardedInterstitialSupported(): Boolean = true

    override fun isAdAttributionEnabled(): Boolean = true

    /**
     * timeout, data and secondaryId are not forwarded. The coroutine gets the server id, floor,
     * unit, listener, this adapter, context, cache expiry, encokey and both callbacks. The method
     * returns Unit, so the outcome can only come back through crackleAdListener or the callbacks.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        timeout: Any,
        serverId: String,
        data: Bundle,
        cacheExpiry: Int,
        secondaryId: String,
        encokey: String
    ) {
        runInIO {
            LoadRewardedInterstitialCoroutine(
                serverId,
                bidFloor,
                adUnitId,
                crackleAdListener,
                this@LevelPlaySsp,
                context,
                cacheExpiry,
                encokey,
                onAdObjectCreated,
                onAdRevenue
            ).run()
        }
    }

    /**
     * Same argument wiring as loadRewardedInterstitialAd, with LoadRewardedAdCoroutine in place of
     * the rewarded-interstitial coroutine.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        timeout: Any,
        serverId: String,
        data: Bundle,
        cacheExpiry: Int,
        secondaryId: String,
        encokey: String
    ) {
        runInIO {
            LoadRewardedAdCoroutine(
                serverId,
                bidFloor,
                adUnitId,
                crackleAdListener,
                this@LevelPlaySsp,
                context,
                cacheExpiry,
                encokey,
                onAdObjectCreated,
                onAdRevenue
            ).run()
        }
    }

    /**
     * Uses the same runRewardedAd helper as showRewardedAd. onAdObjectCreated, onAdRevenue and
     * ecpm are not passed on.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        ecpm: Int
    ) {
        runInIO {
            runRewardedAd(
                ad,
                activity,
                crackleAdListener,
                crackleUserRewardListener
            )
        }
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        ecpm: Int
    ) {
        runInIO { runRewardedAd(ad, activity, crackleAdListener, crackleUserRewardListener) }
    }

    /**
     * Inside this method name is the parameter, which shadows the adapter's name property, so the
     * coroutine receives the caller's string and not the network identifier. ctx, timeout and
     * religion are not forwarded.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        ctx: Any,
        timeout: Bundle,
        cacheExpiry: Int,
        religion: String,
        name: String
    ) {
        runInIO {
            LoadInterstitialAdCoroutine(
                bidFloor,
                adUnitId,
                crackleAdListener,
                this@LevelPlaySsp,
                context,
                cacheExpiry,
                name,
                onAdObjectCreated,
                onAdRevenue
            ).invokeSuspend()
        }
    }

    /**
     * Only the ad object, the activity and the listener reach runInterstitialAd; the callbacks and
     * ecpm stay here.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        ecpm: Int
    ) {
        runInIO { runInterstitialAd(ad, activity, crackleAdListener) }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        ctx: Any,
        timeout: Bundle,
        cacheExpiry: Int,
        isThisBackfill: Boolean,
        name: String,
        encokey: String
    ) {
        // A backfill request always asks for a plain AdFormat.Banner. Otherwise only adFormat[0]
        // is used: for example, [LargeBanner, Banner] loads a LargeBanner. An empty list throws
        // IndexOutOfBoundsException on the caller's thread, before any coroutine starts.
        loadBannerAd(
            context,
            adUnitId,
            if (isThisBackfill) {
                AdFormat.Banner()
            } else {
                adFormat[0]
            },
            crackleAdViewAdListener,
            onAdObjectCreated,
            onAdRevenue,
            bidFloor,
            cacheExpiry,
            name
        )
    }

    /**
     * destroyBannerAdTask runs on the IO dispatcher, so this returns before teardown has happened.
     */
    override fun destroyBannerAd(any: Any) {
        runInIO { destroyBannerAdTask(any) }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        ctx: Any,
        timeout: Bundle,
        cacheExpiry: Int,
        isThisBackfill: Boolean,
        name: String,
        encoUnitId: String,
        encokey: String
    ) {
        // A non-empty native unit id sends the unified request down the native path.
        if (encoUnitId.isNotEmpty()) {
            // The native path takes encoUnitId as its unit and adFormat[0] as its format, whether
            // or not this is backfill, and adUnitId is not used here.
            loadNativeAd(
                context,
                encoUnitId,
                adFormat[0],
                crackleAdViewAdListener,
                onAdObjectCreated,
                onAdRevenue,
                bidFloor,
                cacheExpiry,
                name,
                encokey
            )
        } else {
            // Banner path: backfill forces AdFormat.UnifiedBanner, and any other request takes
            // adFormat[0], so in that case the list must not be empty.
            loadBannerAd(
                context,
                adUnitId,
                if (isThisBackfill) {
                    AdFormat.UnifiedBanner()
                } else {
                    adFormat[0]
                },
                crackleAdViewAdListener,
                onAdObjectCreated,
                onAdRevenue,
                bidFloor,
                cacheExpiry,
                name
            )
        }
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        ctx: Any,
        timeout: Bundle,
        cacheExpiry: Int,
        name: String,
        encokey: String
    ) {
        // The public native request always uses the fixed format AdFormat.Native; ctx and timeout
        // are dropped.
        loadNativeAd(
            context,
            adUnitId,
            AdFormat.Native,
            crackleAdViewAdListener,
            onAdObjectCreated,
            onAdRevenue,
            bidFloor,
            cacheExpiry,
            name,
            encokey
        )
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // destroyNativeAdTask runs later on the IO dispatcher; the wrapper passed in is handed
        // over as is.
        runInIO { destroyNativeAdTask(ad) }
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // Any object other than a LevelPlayNativeAd in ad.ad, and any exception, gives a logged
        // error and an empty FrameLayout, so the caller always receives a ViewGroup.
        return try {
            // The safe cast yields null rather than throwing when ad.ad holds some other type.
            val nativeAd = ad.ad as? LevelPlayNativeAd
            return if (nativeAd != null) {
                NativeAdLayout(context).also {
                    it.registerNativeAdViews(nativeAd)

                }
            } else {
                AdManager.logSspException(
                    "adMaxNative=${ad}",
                    getLogDebugInfo()
                )
                FrameLayout(context)
            }
        } catch (e: Throwable) {
            AdManager.logSspException(
                e.stackTraceToString(),
                getLogDebugInfo()
            )
            FrameLayout(context)
        }
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Slots whose binder id is -1 are skipped. Each slot has its own try block, so a missing
        // view (the !! on findViewById) or a failing getter is logged while the other slots are
        // still filled. A null field hides its view with INVISIBLE, which keeps the view's space
        // in the layout.
        return try {
            val adMax = ad.ad as? LevelPlayNativeAd
            return if (adMax != null) {
                return NativeAdLayout(context).also {
                    val inflater = LayoutInflater.from(context)
                    // Inflating with a null root creates the view tree without a parent, so the
                    // root element's layout_ attributes from XML are not applied.
                    val adView =
                        inflater.inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                    try {
                        if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                            val callToAction =
                                adView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                            if (adMax.getTitle() != null) {
                                callToAction.text = adMax.getTitle()
                                it.setTitleView(callToAction)
                            } else {
                                callToAction.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    try {
                        if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                            val callToAction =
                                adView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                            // Button extends TextView, so buttons take the second branch and get
                            // the ad's text. Other views, such as an ImageView, are registered
                            // without text. A null call-to-action hides the view in both cases.
                            if (callToAction !is TextView && adMax.getCallToAction() != null) {
                                it.setCallToActionView(callToAction)
                            } else if (callToAction is TextView && adMax.getCallToAction() != null) {
                                callToAction.text = adMax.getCallToAction()
                                it.setCallToActionView(callToAction)
                            } else {
                                callToAction.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    try {
                        if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                            val mediaView: FrameLayout =
                                adView.findViewById(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                            // The media view comes from the ad's own view binder, which is where
                            // wrapNativeAd places a LevelPlayMediaView. addView throws
                            // IllegalStateException if that view still has a parent from an
                            // earlier container; the catch below logs that.
                            if (adMax.getNativeAdViewBinder()?.getNativeAdViewHolder()?.getMediaView() != null) {
                                val adMediaView = adMax.getNativeAdViewBinder()?.getNativeAdViewHolder()?.getMediaView()
                                it.setMediaView(adMediaView)
                                mediaView.addView(adMediaView)
                            } else {
                                it.setMediaView(null)
                                mediaView.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    try {
                        if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                            val advertiserTextView =
                                adView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                            if (adMax.getBody() != null) {
                                advertiserTextView.text = adMax.getBody()
                                it.setBodyView(advertiserTextView)
                            } else {
                                advertiserTextView.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    try {
                        if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                            val mediaView =
                                adView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                            if (adMax.getIcon() != null) {
                                mediaView.setImageDrawable(adMax.getIcon()?.drawable)
                                it.setIconView(mediaView)
                            } else {
                                mediaView.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    try {
                        if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                            val advertiserTextView =
                                adView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                            // Unlike the other slots, an empty string also hides this view. For
                            // example, an advertiser of "" is hidden, while an empty title would
                            // be shown blank.
                            if (adMax.getAdvertiser().isNullOrEmpty() == false) {
                                advertiserTextView.text = adMax.getAdvertiser()
                                it.setAdvertiserView(advertiserTextView)
                            } else {
                                advertiserTextView.visibility = View.INVISIBLE
                            }
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            getLogDebugInfo()
                        )
                    }

                    // Anything the layout held before is cleared and the inflated tree is
                    // attached. registerNativeAdViews runs last, after every set*View call above.
                    it.removeAllViews()
                    it.addView(adView)
                    it.registerNativeAdViews(adMax)

                }
            } else {
                // Unlike showMaxNativeAd, this branch returns the empty FrameLayout without
                // logging.
                FrameLayout(context)
            }
        } catch (e: Throwable) {
            AdManager.logSspException(e.stackTraceToString(), getLogDebugInfo())
            FrameLayout(context)
        }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit
    ) {
        // Only the ad object, the activity and the listener reach runAppOpenAd.
        runInIO { runAppOpenAd(ad, activity, crackleAdListener) }
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        ctx: Any,
        timeout: Bundle,
        cacheExpiry: Int,
        name: String
    ) {
        runInIO {
            // As in loadInterstitialAd, name here is the parameter and not the adapter's property;
            // ctx and timeout are dropped.
            loadAppOpenAdTask(
                bidFloor,
                adUnitId,
                crackleAdListener,
                this@LevelPlaySsp,
                context,
                cacheExpiry,
                name,
                onAdObjectCreated,
                onAdRevenue
            )
        }
    }

    /**
     * Empty body, consistent with isBidSupported returning false.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        bidFloorPrice: Double,
        bannerOveridekey: String,
        checkAdUnitid: Boolean,
        encokey: String,
        crackleInAppListener: AdInAppListener
    ) {
    }

    override fun registerWebView(webView: WebView) {
    }

    /**
     * Builds the config from the format's size, the placement name and a floor clamped to at least
     * 0.0 (for example -1.0 becomes 0.0 and 0.25 stays 0.25), then creates the view. Any throw
     * during setup, including from createCustomSize or the view constructor, is logged and
     * reported as onAdFailedToLoad with AdsError(-1, "Internal Error").
     */
    fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        ad: CrackleAdViewAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        cacheExpiry: Int,
        name: String
    ) {


        runInIO {

            try {
                val adsbuilder = LevelPlayBannerAdView.Config.Builder().setAdSize(adFormat.toAdSize())
                    .setPlacementName(name)
                val adConfig = adsbuilder.setBidFloor(if (bidFloor > 0.0) bidFloor else 0.0).build()
                val adView = LevelPlayBannerAdView(context, adUnitId, adConfig)
                // The listener is attached before loadAd, so every callback of this load reaches
                // BannerAdListener, which also holds the view, format, cache expiry and both
                // callbacks.
                adView.setBannerListener(
                    BannerAdListener(
                        adView,
                        ad,
                        this@LevelPlaySsp,
                        context,
                        adFormat,
                        cacheExpiry, name,
                        onAdObjectCreated,
                        onAdRevenue
                    )
                )

                // Only a single load is requested; the view does not refresh on its own.
                adView.pauseAutoRefresh()
                adView.loadAd()
            } catch (e: Throwable) {
                AdManager.logSspException(e.stackTraceToString(), getLogDebugInfo())
                ad.onAdFailedToLoad(toAdsError())
            }

        }
    }

    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdObjectCreated: () -> Unit,
        onAdRevenue: (Double) -> Unit,
        bidFloor: Double,
        cacheExpiry: Int,
        name: String,
        encokey: String
    ) {
        // adFormat lets a unified request keep its banner format on the native path, while the
        // public native request passes AdFormat.Native.
        runInIO {
            LoadNativeAdCoroutine(
                encokey,
                this@LevelPlaySsp,
                bidFloor,
                adUnitId,
                crackleAdViewAdListener,
                onAdObjectCreated,
                context,
                adFormat,
                cacheExpiry,
                name,
                onAdRevenue
            ).invokeSuspend()
        }
    }

    /**
     * The process lifecycle scope lasts as long as the app process, so the work is not tied to any
     * activity and is not cancelled when a screen closes. The Job is discarded, so callers can
     * neither cancel nor await it.
     */
    private fun runInIO(block: suspend CoroutineScope.() -> Unit) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO, block = block)
    }

    /**
     * Unified and plain variants map to the same LevelPlay size. Custom formats pass their w and h
     * through unchanged, and any other format, Native included, falls back to BANNER.
     */
    internal fun AdFormat.toAdSize(): LevelPlayAdSize {
        return when (this) {
            is AdFormat.Banner,
            is AdFormat.UnifiedBanner -> {
                LevelPlayAdSize.BANNER
            }

            is AdFormat.LargeBanner,
            is AdFormat.LargeUnifiedBanner -> {
                LevelPlayAdSize.LARGE
            }

            AdFormat.RectangleBanner,
            AdFormat.RectangleUnifiedBanner -> {
                LevelPlayAdSize.MEDIUM_RECTANGLE
            }

            is AdFormat.CustomBanner -> {
                LevelPlayAdSize.createCustomSize(this.w, this.h)
            }

            is AdFormat.CustomUnifiedBanner -> {
                LevelPlayAdSize.createCustomSize(this.w, this.h)
            }

            else -> {
                LevelPlayAdSize.BANNER
            }
        }
    }

    /**
     * A null error or null fields give code -1 and the message "Internal Error". For example,
     * toAdsError() in loadBannerAd's catch gives AdsError(-1, "Internal Error").
     */
    internal fun toAdsError(error: LevelPlayAdError? = null): AdsError {
        val code = error?.errorCode ?: -1
        val message = error?.errorMessage ?: "Internal Error"
        return AdsError(code, message)
    }

    /**
     * Title, body, advertiser, icon drawable and call-to-action are read once, at wrap time. The
     * new media view is stored in the wrapper even when the ad's binder is null, but it is placed
     * on the binder only when one exists.
     */
    fun wrapNativeAd(
        nativeAd: LevelPlayNativeAd,
        context: Context
    ): CrackleNativeAd {
        val mediaView = LevelPlayMediaView(context)
        nativeAd.getNativeAdViewBinder()?.setMediaView(mediaView)
        return CrackleNativeAd(
            ad = nativeAd,
            networkName = name,
            headline = nativeAd.getTitle(),
            body = nativeAd.getBody(),
            advertiser = nativeAd.getAdvertiser(),
            mediaView = mediaView,
            iconDrawable = nativeAd.getIcon()?.drawable,
            callToAction = nativeAd.getCallToAction()
        )
    }

    // Query string attached to every logged SSP exception.
    private fun getLogDebugInfo(): String {
        // LevelPlay.getSdkVersion() is read on every call, so the reported SDK version is the one
        // linked at runtime.
        return "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
    }
}
