/*
 * Connects the Google Mobile Ads SDK to the core's SSP interface: it initializes the SDK, starts
 * loads, shows full-screen ads, builds native ad views and builds Ad Manager requests. The load
 * methods only launch a main-thread coroutine in the process-wide lifecycle scope and hand the
 * work to loader classes, passing this adapter along. The show methods switch on the runtime type
 * of the loaded object, pass SDK ads to the companion's present functions on the UI thread, and
 * route wrapped native ads through showNativeAd into AdManager.showFullScreenAd. The consent flag
 * that init stores in the companion shapes every request built afterwards, and a request built
 * before init carries no consent flag. Failures are logged through AdManager.logSspException, and
 * on the show paths they are reported to the listener as one internal error.
 */
package tech.jalvalor.s14

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.adnetwork.BannerAdLoader
import tech.jalvalor.adnetwork.InterstitialAdLoader
import tech.jalvalor.adnetwork.NativeAdLoadTask
import tech.jalvalor.adnetwork.RewardedAdLoadTask
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.R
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

class AdManagerSsp : SSP {

    companion object {
        /**
         * Shared adapter instance held in the companion. The consent flag and the present
         * functions sit beside it, so they belong to no single instance.
         */
        internal val instance = AdManagerSsp()

        /**
         * Tri-state consent flag. It is null until init runs and then holds
         * CrackleInitializationInfo.consent. buildAdManagerRequest reads it for every request, so
         * "npa" is sent only once init has stored false.
         */
        private var personalizedAds: Boolean? = null

        /**
         * Each present function casts the untyped ad to the SDK type that its caller has already
         * matched with an is check, so on these paths the cast cannot fail. The callback is
         * assigned before show, so full-screen events raised by show reach it. Call these
         * functions only from behind such a type check.
         */
        private fun presentRewardedAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                crackleAdDismissListener: () -> Unit,
                userRewardListener: CrackleUserRewardListener
        ) {
            (ad as RewardedAd).fullScreenContentCallback = RewardedFullScreenCallback(
                    listener,
                    crackleAdDismissListener
            )
            // The SDK reports the earned item, and its amount and type are copied into a
            // CrackleReward.
            ad.show(activity) { item ->
                userRewardListener.onUserRewarded(CrackleReward(item.amount, item.type))
            }
        }

        /**
         * Interstitials grant no reward, so only the ad listener and the dismiss callback go into
         * the callback object.
         */
        private fun presentInterstitialAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                crackleAdDismissListener: () -> Unit
        ) {
            (ad as AdManagerInterstitialAd).fullScreenContentCallback = InterstitialFullScreenCallback(
                    listener,
                    crackleAdDismissListener
            )
            ad.show(activity)
        }

        /**
         * Same flow as presentRewardedAd for the rewarded interstitial type. The reward item that
         * show reports is copied into a CrackleReward for the user reward listener.
         */
        private fun presentRewardedInterstitialAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                crackleAdDismissListener: () -> Unit,
                userRewardListener: CrackleUserRewardListener
        ) {
            (ad as RewardedInterstitialAd).fullScreenContentCallback =
                    RewardedInterstitialFullScreenCallback(
                            listener,
                            crackleAdDismissListener
                    )
            ad.show(activity) { item ->
                userRewardListener.onUserRewarded(CrackleReward(item.amount, item.type))
            }
        }

        /**
         * Here an Ad Manager interstitial stands in for a rewarded ad. Its show takes no reward
         * handler, so the reward listener is handed to the callback object instead.
         */
        private fun presentRewardedAdManagerAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                userRewardListener: CrackleUserRewardListener,
                crackleAdDismissListener: () -> Unit
        ) {
            (ad as AdManagerInterstitialAd).fullScreenContentCallback =
                    RewardedManagerFullScreenCallback(
                            listener,
                            userRewardListener,
                            crackleAdDismissListener
                    )
            ad.show(activity)
        }

        /**
         * Same as presentRewardedAdManagerAd, but with the callback type used for rewarded
         * interstitial placements.
         */
        private fun presentRewardedInterstitialAdManagerAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                userRewardListener: CrackleUserRewardListener,
                crackleAdDismissListener: () -> Unit
        ) {
            (ad as AdManagerInterstitialAd).fullScreenContentCallback =
                    RewardedInterstitialManagerFullScreenCallback(
                            listener,
                            userRewardListener,
                            crackleAdDismissListener
                    )
            ad.show(activity)
        }

        /**
         * App open ads grant no reward, so only the ad listener and the dismiss callback are wired
         * before show.
         */
        private fun presentAppOpenAd(
                ad: Any,
                activity: Activity,
                listener: CrackleAdListener,
                crackleAdDismissListener: () -> Unit
        ) {
            (ad as AppOpenAd).fullScreenContentCallback = AppOpenFullScreenCallback(
                    listener,
                    crackleAdDismissListener
            )
            ad.show(activity)
        }
    }

    /**
     * wrapNativeAd stamps this value as networkName, and the full-screen native paths pass it to
     * AdManager.showFullScreenAd.
     */
    override val name = "14"

    /**
     * With bidding unsupported, getBid below is an empty override and never calls its listener.
     */
    override fun isBidSupported() = false
    override fun isCachingSupported() = true
    override fun isRewardedSupported() = true
    override fun isInterstitialSupported() = true
    override fun isNativeAdSupported() = true
    /**
     * Full-screen native support appears in the show methods as their CrackleNativeAd branches,
     * which render a native ad through fsn_layout_template.
     */
    override fun isFSNSupported() = true
    override fun isRewardedInterstitialSupported() = true
    override fun isAppOpenSupported() = true
    override fun isAdAttributionEnabled() = false

    override fun canPassKeyValueInReporting() = true
    override fun canSetFloorPrice() = true

    override fun init(
            context: Context,
            appKey: String,
            classPath: String,
            crackleInitializationInfo: CrackleInitializationInfo,
            onComplete: () -> Unit,
    ) {
        // Consent is stored before initialization starts, so any request built afterwards sees it.
        // It lives in the companion, so it is shared by every instance.
        personalizedAds = crackleInitializationInfo.consent
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            // Initialization runs off the main thread inside the process-wide scope. onComplete
            // fires only from the SDK's completion callback, never directly from this method.
            launch(Dispatchers.IO) {
                // with(context) makes applicationContext resolve on the passed context, so the SDK
                // is initialized with the application context rather than with whatever context
                // the caller supplied.
                with(context) {
                    MobileAds.initialize(applicationContext) {
                        onComplete.invoke()
                    }
                    // The volume is set as soon as initialize returns. It does not wait for the
                    // completion callback, so it may run before onComplete fires.
                    MobileAds.setAppVolume(crackleInitializationInfo.ratio.toFloat())
                }
            }
        }
    }

    /**
     * Every banner format is accepted here. getAdSizes maps any format it does not list to a plain
     * BANNER size.
     */
    override fun isBannerAdSupported(adFormat: AdFormat) = true

    override fun getBid(
            context: Context,
            adUnitId: String,
            adFormat: AdFormat,
            ratio: Double,
            userId: String,
            reloadEnabled: Boolean,
            placement: String,
            crackleInAppListener: AdInAppListener
    ) {
        // no bidding support
    }

    /**
     * Returns as soon as the coroutine is launched. The outcome is reported through the listeners
     * handed to the loader, not through a return value.
     */
    override fun loadAppOpenAd(
            context: Context,
            adUnitId: String,
            loadAdLoadListener: CrackleAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            requestBundle: Bundle,
            priority: Int,
            colonyKey: String,
    ) {
        // Loaders are created on the main thread in the process-wide scope, so the load outlives
        // the caller's screen.
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                // The package-qualified name selects the top-level loader function rather than
                // this override, which has the same name.
                tech.jalvalor.adnetwork.loadAppOpenAd(
                        context,
                        adUnitId,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        priority,
                        colonyKey,
                        loadAdLoadListener,
                        crackleAdRevenueListener
                )
            }
        }
    }

    override fun loadBannerAd(
            context: Context,
            adUnitId: String,
            adFormat: List<AdFormat>,
            loadAdLoadListener: CrackleAdViewAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            requestBundle: Bundle,
            priority: Int,
            reloadEnabled: Boolean,
            colonyKey: String,
            cacheKey: String
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                // The loader is built and started inside the main-thread coroutine, so its load
                // call runs on the main thread. The constructor arguments are positional, so their
                // order must match BannerAdLoader's parameter list.
                BannerAdLoader(
                        adFormat,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        cacheKey,
                        context,
                        adUnitId,
                        loadAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression
                ).load()
            }
        }
    }

    /**
     * nativeAdUnitId travels with the interstitial unit id. The matching show method accepts a
     * CrackleNativeAd as well as an AdManagerInterstitialAd.
     */
    override fun loadInterstitialAd(
            context: Context,
            adUnitId: String,
            loadAdLoadListener: CrackleAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            requestBundle: Bundle,
            priority: Int,
            nativeAdUnitId: String,
            colonyKey: String,
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                InterstitialAdLoader(
                        nativeAdUnitId,
                        context,
                        adUnitId,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        loadAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression
                ).load()
            }
        }
    }

    /**
     * cacheKey comes first for this loader, while BannerAdLoader takes it in the middle of its
     * list. Keep each call's argument order in step with its own constructor.
     */
    override fun loadNativeAd(
            context: Context,
            adUnitId: String,
            loadAdLoadListener: CrackleAdViewAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            requestBundle: Bundle,
            priority: Int,
            colonyKey: String,
            cacheKey: String
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                NativeAdLoadTask(
                        cacheKey,
                        context,
                        adUnitId,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        loadAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression
                ).load()
            }
        }
    }

    /**
     * userId and nativeAdUnitId are forwarded to the rewarded loader. showRewardedAd later accepts
     * a RewardedAd, an AdManagerInterstitialAd or a CrackleNativeAd.
     */
    override fun loadRewardedAd(
            context: Context,
            adUnitId: String,
            loadAdLoadListener: CrackleAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            userId: String,
            requestBundle: Bundle,
            priority: Int,
            nativeAdUnitId: String,
            colonyKey: String,
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                RewardedAdLoadTask(
                        nativeAdUnitId,
                        userId,
                        context,
                        adUnitId,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        loadAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression
                ).load()
            }
        }
    }

    /**
     * Same launch pattern as loadBannerAd, with UnifiedAdLoader and the unified listener.
     */
    override fun loadUnifiedAd(
            context: Context,
            adUnitId: String,
            adFormat: List<AdFormat>,
            loadUnifiedAdLoadListener: CrackleAdViewAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            requestBundle: Bundle,
            priority: Int,
            reloadEnabled: Boolean,
            colonyKey: String,
            unifiedAdSelect: String,
            cacheKey: String
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                UnifiedAdLoader(
                        adFormat,
                        this@AdManagerSsp,
                        price,
                        requestBundle,
                        cacheKey,
                        context,
                        adUnitId,
                        loadUnifiedAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression,
                ).load()
            }
        }
    }

    override fun loadRewardedInterstitialAd(
            context: Context,
            adUnitId: String,
            loadAdLoadListener: CrackleAdListener,
            onImpression: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            price: Double,
            bidModel: Any,
            userId: String,
            requestBundle: Bundle,
            priority: Int,
            nativeAdUnitId: String,
            colonyKey: String,
    ) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                startRewardedInterstitialLoad(
                        nativeAdUnitId,
                        userId,
                        context,
                        adUnitId,
                        price,
                        requestBundle,
                        loadAdLoadListener,
                        priority,
                        colonyKey,
                        crackleAdRevenueListener,
                        onImpression
                )
            }
        }
    }

    /**
     * The package-qualified call inside selects the top-level destroy function and not this
     * override, so it does not recurse.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        with(ProcessLifecycleOwner.get().lifecycleScope) {
            launch(Dispatchers.Main) {
                // The destroy work is posted to the main thread, and this call returns before it
                // runs.
                tech.jalvalor.adnetwork.destroyBannerAd(bannerAd)
            }
        }
    }

    /**
     * Only NativeAd instances are destroyed, and any other wrapped object is left alone. Failures
     * are logged and not rethrown.
     */
    override fun destroyNativeAd(crackleNativeAd: CrackleNativeAd) {
        try {
            with(crackleNativeAd.ad) {
                when (this) {
                    is NativeAd -> destroy()
                }
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
    }

    override fun registerWebView(webView: WebView) {
        // The WebView is handed to the Mobile Ads SDK for registration.
        MobileAds.registerWebView(webView)
    }

    override fun showAppOpenAd(
            activity: Activity,
            appOpenAd: Any,
            crackleAdListener: CrackleAdListener,
            crackleAdDismissListener: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit
    ) {
        try {
            // This type check is the only guard before presentAppOpenAd casts without checking, so
            // that call must stay inside this branch.
            when (appOpenAd) {
                is AppOpenAd -> {
                    // runOnUiThread runs the block at once when already on the UI thread and posts
                    // it otherwise. Only in the first case can the surrounding try see a throw
                    // from the block.
                    activity.runOnUiThread {
                        presentAppOpenAd(appOpenAd, activity, crackleAdListener, crackleAdDismissListener)
                    }
                    // Returning here skips the failure report at the end. Every path that does not
                    // return reaches onAdFailedToShow exactly once.
                    return
                }
                else -> AdManager.logSspException(
                        "adAppOpen=$appOpenAd",
                        "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        // This is reached for unexpected ad types and for caught exceptions.
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showInterstitialAd(
            activity: Activity,
            ad: Any,
            crackleAdListener: CrackleAdListener,
            crackleAdDismissListener: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            fsnOptionIndex: Int
    ) {
        try {
            // Only the SDK ad branches post to the UI thread. The native branch builds its views
            // and calls showFullScreenAd on whatever thread called this method.
            when (ad) {
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        presentInterstitialAd(ad, activity, crackleAdListener, crackleAdDismissListener)
                    }
                    // The return keeps a successful hand-off from also reporting a failure below.
                    return
                }
                is CrackleNativeAd -> {
                    // A native ad is shown full screen through the fixed template, with each asset
                    // bound to a known id in that layout.
                    val binder = CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    // The interstitial path passes null where the rewarded paths pass their reward
                    // listener.
                    AdManager.showFullScreenAd(
                            activity,
                            showNativeAd(activity.applicationContext, ad, binder),
                            crackleAdListener,
                            fsnOptionIndex,
                            ad,
                            name,
                            null
                    )
                    // showNativeAd catches its own failures and yields an empty FrameLayout, which
                    // is still passed on. This return is therefore reached even for a native ad
                    // that failed to bind, and no onAdFailedToShow follows.
                    return
                }
                else -> AdManager.logSspException(
                        "adInterstitial=$ad",
                        "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        // A throw while building the binder or inside AdManager.showFullScreenAd is caught above
        // and becomes this single failure report.
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showRewardedAd(
            activity: Activity,
            ad: Any,
            crackleAdListener: CrackleAdListener,
            userRewardListener: CrackleUserRewardListener,
            crackleAdDismissListener: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            fsnOptionIndex: Int
    ) {
        try {
            // Three shapes are accepted. A RewardedAd takes the reward through the SDK's show
            // lambda, an AdManagerInterstitialAd gets the reward listener through its callback
            // object, and a CrackleNativeAd goes full screen through the template.
            when (ad) {
                is RewardedAd -> {
                    activity.runOnUiThread {
                        presentRewardedAd(
                                ad,
                                activity,
                                crackleAdListener,
                                crackleAdDismissListener,
                                userRewardListener
                        )
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        presentRewardedAdManagerAd(
                                ad,
                                activity,
                                crackleAdListener,
                                userRewardListener,
                                crackleAdDismissListener
                        )
                    }
                    return
                }
                is CrackleNativeAd -> {
                    val binder = CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    // The user reward listener is forwarded so the full-screen native path can
                    // also grant a reward.
                    AdManager.showFullScreenAd(
                            activity,
                            showNativeAd(activity.applicationContext, ad, binder),
                            crackleAdListener,
                            fsnOptionIndex,
                            ad,
                            name,
                            userRewardListener
                    )
                    return
                }
                else -> AdManager.logSspException(
                        "adRewarded=$ad",
                        "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showRewardedInterstitialAd(
            activity: Activity,
            ad: Any,
            crackleAdListener: CrackleAdListener,
            userRewardListener: CrackleUserRewardListener,
            crackleAdDismissListener: () -> Unit,
            crackleAdRevenueListener: (Double) -> Unit,
            fsnOptionIndex: Int
    ) {
        try {
            // Mirrors showRewardedAd, with RewardedInterstitialAd in place of RewardedAd and the
            // rewarded-interstitial callback used for Ad Manager interstitials.
            when (ad) {
                is RewardedInterstitialAd -> {
                    activity.runOnUiThread {
                        presentRewardedInterstitialAd(
                                ad,
                                activity,
                                crackleAdListener,
                                crackleAdDismissListener,
                                userRewardListener
                        )
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        presentRewardedInterstitialAdManagerAd(
                                ad,
                                activity,
                                crackleAdListener,
                                userRewardListener,
                                crackleAdDismissListener
                        )
                    }
                    return
                }
                is CrackleNativeAd -> {
                    // This binds the same template ids as the two other full-screen native paths.
                    // A change to fsn_layout_template ids has to be made in all three copies.
                    val binder = CrackleNativeAdViewBinder.Builder(R.layout.fsn_layout_template)
                            .setHeadlineTextViewId(R.id.headline_txt)
                            .setBodyTextViewId(R.id.body_txt)
                            .setAdvertiserTextViewId(R.id.secondary_txt)
                            .setIconImageViewId(R.id.ad_icon)
                            .setMediaContentViewGroupId(R.id.ad_media)
                            .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                            .setCallToActionButtonId(R.id.cta).build()
                    AdManager.showFullScreenAd(
                            activity,
                            showNativeAd(activity.applicationContext, ad, binder),
                            crackleAdListener,
                            fsnOptionIndex,
                            ad,
                            name,
                            userRewardListener
                    )
                    return
                }
                else -> AdManager.logSspException(
                        "adRewardedInterstitial=$ad",
                        "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(createInternalError())
    }

    override fun showMaxNativeAd(
            context: Context,
            crackleNativeAdView: CrackleNativeAd,
            mainShimmerView: View?,
            viewGroup: ViewGroup,
            mediaShimmerView: View?,
            clickableViewList: List<View>
    ): ViewGroup {
        // The view list comes in one of two shapes, chosen by whether mainShimmerView is null: a
        // positional list of views, or views tagged with Int role codes.
        try {
            crackleNativeAdView.ad.let {
                when (it) {
                    is NativeAd -> {
                        // The return inside apply leaves showMaxNativeAd with the built
                        // NativeAdView. The FrameLayout at the end is reached only for a
                        // non-NativeAd or after a throw.
                        return NativeAdView(viewGroup.context).apply {
                            if (mainShimmerView != null) {
                                // The main shimmer becomes the ad view's child. The listed asset
                                // views and the media shimmer are only registered on the ad view,
                                // not added to it.
                                addView(mainShimmerView)
                                // With a shimmer view, the list must hold at least five views in
                                // this fixed order: icon, headline, advertiser, body, call to
                                // action. A shorter list throws, and the empty FrameLayout at the
                                // end is returned.
                                iconView = clickableViewList[0]
                                headlineView = clickableViewList[1]
                                advertiserView = clickableViewList[2]
                                bodyView = clickableViewList[3]
                                callToActionView = clickableViewList[4]
                                // Only a MediaView or ImageView is registered as media. Any other
                                // view type is left unregistered.
                                when (val mediaViewTemp = mediaShimmerView) {
                                    is MediaView -> mediaView = mediaViewTemp
                                    is ImageView -> imageView = mediaViewTemp
                                }
                                // setNativeAd comes after the asset views are assigned, because
                                // the ad view registers its assets when the ad is set.
                                setNativeAd(it)
                            } else {
                                // Without a shimmer, roles come from Int tags: 1 headline, 3 icon,
                                // 4 body, 5 call to action, 8 advertiser. Other values are
                                // ignored, untagged views are skipped, and a non-Int tag throws,
                                // which ends in the fallback FrameLayout.
                                clickableViewList.forEach { view ->
                                    view.tag?.let { tag ->
                                        when (tag as Int) {
                                            // Duplicate tags overwrite each other, so the last
                                            // view in the list with a given code wins. For
                                            // example, two views tagged 1 leave the second as the
                                            // headline.
                                            1 -> headlineView = view
                                            8 -> advertiserView = view
                                            3 -> iconView = view
                                            4 -> bodyView = view
                                            5 -> callToActionView = view
                                        }
                                    }
                                }
                                // setNativeAd runs here only when the media placeholder is absent
                                // or has no ViewGroup parent. Otherwise it waits until the media
                                // view is registered below, so each path sets the ad once.
                                if (mediaShimmerView?.parent !is ViewGroup) setNativeAd(it)
                                // The media placeholder is lifted out of its parent, and the
                                // NativeAdView takes its place in that parent.
                                mediaShimmerView?.let { ph ->
                                    var wasRemovedFromParent = false
                                    // sizeClone stays null unless a video MediaView is swapped out
                                    // below. shownMediaView then falls back to the placeholder
                                    // itself.
                                    var sizeClone: View? = null
                                    if (ph.parent != null && ph.parent is ViewGroup) {
                                        val parentView = ph.parent as ViewGroup
                                        // The placeholder must leave its parent first, because
                                        // Android refuses to add a view that already has a parent
                                        // to the ad view.
                                        parentView.removeView(ph)

                                        // RelativeLayout and FrameLayout parents size a
                                        // match_parent child themselves, so the ad view is simply
                                        // re-added with those params.
                                        if (parentView is RelativeLayout || parentView is FrameLayout) {
                                            wasRemovedFromParent = true
                                        }
                                        // For other parents, a placeholder MediaView holding video
                                        // is replaced by an AutoMeasuringMediaView.
                                        if (!wasRemovedFromParent && ph is MediaView) {
                                            ph.mediaContent?.let { content ->
                                                if (content.hasVideoContent()) {
                                                    // The replacement receives the ad's own media
                                                    // content, not the placeholder's.
                                                    sizeClone = AutoMeasuringMediaView(viewGroup.context)
                                                    (sizeClone as MediaView).setMediaContent(it.mediaContent)
                                                }
                                            }
                                        }
                                        val shownMediaView = sizeClone ?: ph
                                        // The shown media view fills the ad view, which in turn
                                        // fills the spot the placeholder occupied.
                                        addView(shownMediaView, ViewGroup.LayoutParams(-1, -1))
                                        // The media view is registered just before setNativeAd, so
                                        // the ad view already knows it when the ad is set.
                                        when (shownMediaView) {
                                            is MediaView -> mediaView = shownMediaView
                                            is ImageView -> imageView = shownMediaView
                                        }
                                        setNativeAd(it)

                                        // Both branches make the ad view fill the parent:
                                        // RelativeLayout and FrameLayout parents get match_parent
                                        // params, and the others get an explicit measure and
                                        // layout.
                                        val layoutParams: ViewGroup.LayoutParams =
                                                ViewGroup.LayoutParams(-1, -1)
                                        if (wasRemovedFromParent) {
                                            // The ad view is appended as the parent's last child,
                                            // and the placeholder's former index is not reused.
                                            parentView.addView(this, layoutParams)
                                        } else {
                                            // For parents that do not size the child themselves,
                                            // the ad view is measured and laid out to the parent's
                                            // current size before being added. A parent not yet
                                            // laid out gives 0 by 0.
                                            measure(
                                                    View.MeasureSpec.makeMeasureSpec(
                                                            parentView.width,
                                                            View.MeasureSpec.EXACTLY
                                                    ),
                                                    View.MeasureSpec.makeMeasureSpec(
                                                            parentView.height,
                                                            View.MeasureSpec.EXACTLY
                                                    )
                                            )
                                            // Example: a 1080 by 600 parent gives exact measure
                                            // specs of 1080 and 600 and a layout rectangle of 0,
                                            // 0, 1080, 600.
                                            layout(0, 0, parentView.width, parentView.height)
                                            // No params are passed, so the parent's default layout
                                            // params apply to the ad view.
                                            parentView.addView(this)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        // Fallback for any non-NativeAd or failure: an empty container, so callers always receive
        // a ViewGroup.
        return FrameLayout(context)
    }

    override fun showNativeAd(
            context: Context,
            crackleNativeAdView: CrackleNativeAd,
            crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // The three full-screen native paths call this with the application context, so the ad
        // view, media view, inflated template and rating bar are all built from that context.
        try {
            crackleNativeAdView.ad.let {
                when (it) {
                    is NativeAd -> {
                        val adView = NativeAdView(context)
                        // mainMediaView is placed and registered only when the binder has a media
                        // slot and the ad has media content.
                        val mainMediaView = MediaView(context)

                        // Inflated with no parent, so the layout params on the template's root are
                        // not applied.
                        @SuppressLint("InflateParams")
                        val clickableLayout =
                                LayoutInflater.from(context)
                                        .inflate(crackleNativeAdViewBinder.layoutResourceId, null)

                        // Each asset is bound in its own try, so a missing or mistyped view skips
                        // only that asset. An id of -1 means the binder does not use that slot.
                        try {
                            if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                                // The cast throws when the id matches no view or a non-TextView,
                                // and this block's catch logs it.
                                val headLineView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.headlineTextViewId
                                        ) as TextView
                                if (it.headline != null) {
                                    headLineView.text = it.headline
                                    adView.headlineView = headLineView
                                } else {
                                    // Missing assets become INVISIBLE rather than GONE, so the
                                    // template keeps its layout.
                                    headLineView.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                                val ctaView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.callToActionButtonId
                                        )
                                // A call-to-action view that is not a TextView is still registered
                                // as the click target, just without text.
                                if (ctaView !is TextView && it.callToAction != null) {
                                    adView.callToActionView = ctaView
                                } else if (ctaView is TextView && it.callToAction != null) {
                                    ctaView.text = it.callToAction
                                    adView.callToActionView = ctaView
                                } else {
                                    // Reached when the ad has no call to action. If the id is
                                    // missing from the layout, the !! throws and only this block
                                    // is logged.
                                    ctaView!!.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                                val mainImageView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.mediaContentViewGroupId
                                        ) as ViewGroup?
                                if (it.mediaContent != null) {
                                    mainMediaView.setMediaContent(it.mediaContent)
                                    // When the container id is absent, the safe call skips placing
                                    // the view, but mainMediaView is still registered as the ad's
                                    // media view.
                                    mainImageView?.addView(mainMediaView)
                                    adView.mediaView = mainMediaView
                                } else {
                                    // With no media content, the container is hidden. If the id is
                                    // not in the layout, this throws and only this block is
                                    // logged.
                                    mainImageView!!.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                                val descriptionView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.bodyTextViewId
                                        ) as TextView
                                if (it.body != null) {
                                    descriptionView.text = it.body
                                    adView.bodyView = descriptionView
                                } else {
                                    descriptionView.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                                val appIconView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.iconImageViewId
                                        ) as ImageView
                                if (it.icon != null) {
                                    // it.icon was checked just above, so the safe call here only
                                    // reads the drawable, which may itself be null.
                                    appIconView.setImageDrawable(it.icon?.drawable)
                                    adView.iconView = appIconView
                                } else {
                                    appIconView.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                                // A rating of 4 or below hides the holder. For example, 4.0 is
                                // hidden and 4.5 is shown.
                                if (it.starRating != null) {
                                    // This inner catch drops failures without logging, so a
                                    // missing holder or a failed cast leaves the rating unbound.
                                    // The outer catch only sees throws from the checks above it.
                                    try {
                                        val ratingHolder =
                                                clickableLayout.findViewById<View>(
                                                        crackleNativeAdViewBinder.starRatingContentViewGroupId
                                                ) as ViewGroup
                                        // starRating is a Double, so 4.5 becomes 4.5f. The null
                                        // branch below only covers the result of the safe call.
                                        val ratingAmount = it.starRating?.toFloat()
                                        if (ratingAmount == null) {
                                            ratingHolder.visibility = View.INVISIBLE
                                        } else if (ratingAmount <= 4) {
                                            ratingHolder.visibility = View.INVISIBLE
                                        } else {
                                            ratingHolder.visibility = View.VISIBLE
                                            // A new five-star RatingBar is added to the holder on
                                            // every call. This is safe only because the template
                                            // is freshly inflated each time.
                                            ratingHolder.addView(RatingBar(context).apply {
                                                numStars = 5
                                                rating = ratingAmount
                                            })
                                            // The holder ViewGroup itself is registered as the
                                            // star rating view.
                                            adView.starRatingView = ratingHolder
                                        }
                                    } catch (t: Throwable) {
                                        // do nothing
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        try {
                            if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                                val advertiserView =
                                        clickableLayout.findViewById<View>(
                                                crackleNativeAdViewBinder.advertiserTextViewId
                                        ) as TextView
                                // The store name wins over the advertiser. The same TextView is
                                // registered as the store view or the advertiser view, depending
                                // on which one filled it.
                                if (it.store != null && it.store.isNotEmpty()) {
                                    advertiserView.text = it.store
                                    adView.storeView = advertiserView
                                } else if (it.advertiser != null && it.advertiser.isNotEmpty()) {
                                    advertiserView.text = it.advertiser
                                    adView.advertiserView = advertiserView
                                } else {
                                    advertiserView.visibility = View.INVISIBLE
                                }
                            }
                        } catch (t: Throwable) {
                            AdManager.logSspException(
                                    t.stackTraceToString(),
                                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                            )
                        }

                        // The ad is set while the asset views are still inside the inflated
                        // layout. The layout then becomes the ad view's only child.
                        adView.setNativeAd(it)
                        adView.removeAllViews()
                        adView.addView(clickableLayout)

                        // The returned view already holds the bound layout.
                        return adView
                    }
                    else -> AdManager.logSspException(
                            "adNative=$crackleNativeAdView",
                            "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                    )
                }
            }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        // Reached for a non-NativeAd or an outer failure, giving an empty container instead of a
        // throw.
        return FrameLayout(context)
    }

    /**
     * Each format maps to a list of allowed sizes, and any unlisted format falls back to a single
     * standard banner.
     */
    fun getAdSizes(format: AdFormat, context: Context): List<AdSize> {
        // RB, RU, LeB and LeU are matched by equality, while the other branches test the type. For
        // example, LB yields three sizes: LARGE_BANNER, BANNER and 300 by 50.
        when (format) {
            is AdFormat.B, is AdFormat.U -> return listOf(
                    AdSize.BANNER,
                    AdSize(300, 50)
            )
            is AdFormat.LB, is AdFormat.LU -> return listOf(
                    AdSize.LARGE_BANNER,
                    AdSize.BANNER,
                    AdSize(300, 50)
            )
            // Medium rectangle formats offer the widest set here: five sizes, from 320 by 50 up to
            // 300 by 250.
            AdFormat.RB, AdFormat.RU -> return listOf(
                    AdSize.MEDIUM_RECTANGLE,
                    AdSize.BANNER,
                    AdSize.LARGE_BANNER,
                    AdSize(300, 50),
                    AdSize(300, 100)
            )
            AdFormat.LeB, AdFormat.LeU -> {
                return listOf(
                        AdSize.LEADERBOARD
                )
            }
            is AdFormat.CB -> {
                // Custom formats carry their own width and height, which are passed through
                // unchanged.
                return listOf(
                        AdSize(
                                format.w,
                                format.h
                        )
                )
            }
            is AdFormat.CU -> {
                return listOf(
                        AdSize(
                                format.w,
                                format.h
                        )
                )
            }
            is AdFormat.AB -> {
                // The adaptive size is computed from format.w for the device's current
                // orientation.
                return listOf(
                        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                                context,
                                format.w
                        )
                )
            }
            is AdFormat.AU -> {
                // AU computes its size the same way as AB.
                return listOf(
                        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                                context,
                                format.w
                        )
                )
            }
            else -> return listOf(
                    AdSize.BANNER
            )
        }
    }

    /**
     * Copies the SDK ad's text and image fields into a CrackleNativeAd once. The SDK object stays
     * in ad, so destroyNativeAd and the show paths can reach it later.
     */
    fun wrapNativeAd(
            ad: NativeAd,
            context: Context
    ): CrackleNativeAd {
        // The media view is built and given the ad's content now, so it is ready before any layout
        // asks for it.
        val mediaView = MediaView(context).apply {
            setMediaContent(ad.mediaContent)
        }
        // The network name is this adapter's name, "14".
        val networkName = name
        val headline = ad.headline
        val body = ad.body
        val callToAction = ad.callToAction
        val starRating = ad.starRating
        val store = ad.store
        val advertiser = ad.advertiser
        // The icon's URI and drawable are read separately from the same optional image, and both
        // are null when the ad has no icon.
        val adMobIconUri: Uri? = ad.icon?.uri
        val adMobIconDrawable: Drawable? = ad.icon?.drawable
        // Only the first image is used, and both its URI and drawable are null when the ad has no
        // images.
        val adMobImageImageUri: Uri? = ad.images.firstOrNull()?.uri
        val adMobImageImageDrawable: Drawable? = ad.images.firstOrNull()?.drawable
        // This is null when the ad has no media content, not false.
        val containsVideo = ad.mediaContent?.hasVideoContent()
        return CrackleNativeAd(
                ad = ad,
                networkName = networkName,
                headline = headline,
                body = body,
                callToAction = callToAction,
                starRating = starRating,
                store = store,
                advertiser = advertiser,
                icon = adMobIconUri,
                iconDrawable = adMobIconDrawable,
                image = adMobImageImageUri,
                imageDrawable = adMobImageImageDrawable,
                mediaView = mediaView,
                containsVideo = containsVideo
        )
    }

    /**
     * Builds one Ad Manager request from a price floor, the core's request bundle and an optional
     * collapsible setting. The default empty isCollapsible adds no collapsible key.
     */
    fun buildAdManagerRequest(
            price: Double,
            requestBundle: Bundle,
            isCollapsible: String = ""
    ): AdManagerAdRequest {
        // Each step below sits in its own try, so a failure in one step is logged and the request
        // is still built from the others.
        val request = AdManagerAdRequest.Builder()
        try {
            // The tiny subtraction absorbs binary rounding before the ceiling: 0.07 * 100 is
            // 7.000000000000001 in a double, which would round up to 8 without it and becomes 7
            // with it. Real fractions still round up: 0.251 gives 25.1, which becomes 26.
            val ldoFloor = ceil(price * 100 - 0.000000001).toInt()
            // A zero result adds no "ct" key. Inputs between -0.01 and 0.01 all land here, since
            // their ceiling is 0.
            if (ldoFloor != 0) {
                // The floor is sent as a whole number of hundredths of the price, so 1.5 gives
                // "150". A negative price such as -0.5 gives "-50" and is still sent. NaN converts
                // to 0 and sends nothing, and an infinite price clamps to Int.MAX_VALUE.
                request.addCustomTargeting("ct", ldoFloor.toString())
            }
            // Every String entry in the bundle becomes custom targeting under its own key,
            // including "x". Entries that are not Strings read back as null and are skipped.
            // "request_agent" and "content_url" are left out here because dedicated setters below
            // consume them.
            requestBundle.keySet().forEach { key ->
                if (key != "request_agent" && key != "content_url") {
                    // A String entry keyed "ct" is added after the computed floor, under the same
                    // key.
                    requestBundle.getString(key)
                            ?.let { request.addCustomTargeting(key, it) }
                }
            }
        } catch (t: Throwable) {
            // A throw while reading the keys ends the loop early, and the entries added before it
            // stay on the builder.
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }

        try {
            // Empty strings are ignored here and for the two keys below, so the builder keeps its
            // default.
            requestBundle.getString("content_url")?.takeIf { it.isNotEmpty() }
                    ?.let { request.setContentUrl(it) }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }

        try {
            requestBundle.getString("request_agent")?.takeIf { it.isNotEmpty() }
                    ?.let { request.setRequestAgent(it) }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }

        try {
            // "x" feeds both a custom targeting entry above and the publisher provided id here.
            requestBundle.getString("x")?.takeIf { it.isNotEmpty() }
                    ?.let { request.setPublisherProvidedId(it) }
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }

        try {
            val extras = Bundle()
            // "npa" is sent only when consent was explicitly false. A null value, as before init
            // has run, sends no flag at all.
            if (personalizedAds != null && personalizedAds != true) {
                extras.putString("npa", "1")
            }
            if (isCollapsible.isNotEmpty()) {
                extras.putString("collapsible", isCollapsible)
            }
            // The extras bundle is attached even when both checks above added nothing, so the
            // adapter always receives a bundle, possibly empty.
            request.addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
            )
        } catch (t: Throwable) {
            AdManager.logSspException(
                    t.stackTraceToString(),
                    "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        // build runs outside every try, so a throw there propagates to the caller.
        return request.build()
    }

    fun createInternalError(): AdsError {
        // Every show failure from this adapter reports code -1 with this message.
        return AdsError(-1, "Internal Error")
    }

    /**
     * Negative values truncate toward zero: -1.2 px plus 0.5 is -0.7, which becomes 0.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 10 dp at density 2.75 is 27.5, which becomes 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
