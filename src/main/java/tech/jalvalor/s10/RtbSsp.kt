/*
 * Connects an ad mediation layer to a real-time-bidding ad SDK, exposed through the SSP interface
 * under the name "10". Each load, show, init and destroy call starts a coroutine in the
 * process-wide lifecycle scope and passes its arguments to a loader or show helper. Banner loads
 * and banner teardown run on the main dispatcher; init and the full-screen formats run on IO.
 * Calls return before that work ends, so callers learn results only through the listener and
 * callback arguments. Capability flags report support for app open, interstitial, rewarded,
 * rewarded interstitial and banner-style formats, but not bidding, caching, native or FSN ads.
 */
package tech.jalvalor.s10

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.adloader.AppOpenLoadCoroutine
import tech.jalvalor.adloader.AppOpenShowAction
import tech.jalvalor.adloader.InitSdkCoroutine
import tech.jalvalor.adloader.InterstitialShowAction
import tech.jalvalor.adloader.ShowRewardedAdCoroutine
import tech.jalvalor.adloader.ShowRewardedLambda
import tech.jalvalor.adloader.loadRewardedInterstitialJob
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
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView

/**
 * Stateless apart from the shared companion instance, so concurrent calls do not share mutable
 * fields through this class.
 */
class RtbSsp : SSP {
    companion object {
        /**
         * Single shared adapter. The load and show calls pass it along as this@RtbSsp.
         */
        internal val instance = RtbSsp()

        /**
         * Fixed names for each default placement kind, kept together so other code can refer to
         * them.
         */
        const val DEFAULT_BANNER_NAME = "DefaultBanner"
        const val DEFAULT_INTERSTITIAL_NAME = "DefaultInterstitial"
        const val DEFAULT_REWARDED_VIDEO_NAME = "DefaultRewardedVideo"
    }

    /**
     * Shared entry point for both banner and unified loads, which differ only in the format list
     * and the tag they pass in.
     */
    fun launchBannerLoad(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        timeout: Int,
        connectionId: String,
        tag: String
    ) {
       // ProcessLifecycleOwner's scope lives as long as the app process, so the load keeps going
       // after the calling Activity finishes and is cancelled only when that scope ends.
       ProcessLifecycleOwner.get().lifecycleScope.launch (Dispatchers.Main) {
            // The current adapter is passed as the SSP, so helper callbacks can reach methods such
            // as adSizesFor and createInternalError.
            BannerLoadCoroutine(
                this@RtbSsp,
                context,
                adUnitId,
                adFormat,
                floorPrice,
                crackleAdViewAdListener,
                tag,
                timeout,
                connectionId,
                onPaidEvent,
                onAdLoaded
            )
        }
    }


    /**
     * This value is also placed into the exception log tag built in destroyBannerAd.
     */
    override val name: String get() {
        return "10"
    }

    /**
     * Empty because isBidSupported returns false, so this adapter offers no bid to the caller.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        floorPrice: Double,
        capping: String,
        tabId: Boolean,
        connectionId: String,
        crackleInAppListener: AdInAppListener,
    ) {
        // Not Applicable
    }

    override fun isBidSupported(): Boolean {
        return false
    }

    override fun isCachingSupported(): Boolean {
        return false
    }

    override fun isAppOpenSupported(): Boolean {
        return true
    }

    override fun isInterstitialSupported(): Boolean {
        return true
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return true
    }

    override fun isRewardedSupported(): Boolean {
        return true
    }

    override fun isNativeAdSupported(): Boolean {
        return false
    }

    override fun isFSNSupported(): Boolean {
        return false
    }

    /**
     * True because every load method passes floorPrice on to its helper.
     */
    override fun canSetFloorPrice(): Boolean {
        return true
    }

    override fun isAdAttributionEnabled(): Boolean {
        return false
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }

    /**
     * B, U, LB and LU are matched by type because they are created as instances, such as
     * AdFormat.B(). RB, RU, LeB and LeU are compared as single objects. Each of these eight has a
     * size list in adSizesFor; any other format returns false.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            is AdFormat.B, is AdFormat.U, is AdFormat.LB, is AdFormat.LU, AdFormat.RB, AdFormat.RU, AdFormat.LeB, AdFormat.LeU -> true
            else -> false
        }
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        onSuccessfulInit: () -> Unit
    ) {
        // SDK setup runs on IO, and onSuccessfulInit is handed to the helper, so it fires only
        // when that coroutine reports success.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            InitSdkCoroutine(
                crackleInitializationInfo,
                context,
                onSuccessfulInit
            ).run()
        }
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        extras: Bundle,
        timeout: Int,
        connectionId: String
    ) {
        // The floor price, timeout and connection id go to the app-open loader together with
        // onPaidEvent, which receives the paid amount as a Double.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            AppOpenLoadCoroutine(adUnitId, context, floorPrice, crackleAdListener, this@RtbSsp, timeout, connectionId, onPaidEvent).run()
        }
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        extras: Bundle,
        timeout: Int,
        config: String,
        connectionId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // Uses the same argument order as the other full-screen loaders: the adapter, context,
            // unit id, floor, listener, timeout, connection id and paid-event callback.
            InterstitialLoadCoroutine(this@RtbSsp, context, adUnitId, floorPrice, crackleAdListener, timeout, connectionId, onPaidEvent)
        }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        tabId: String,
        extras: Bundle,
        timeout: Int,
        config: String,
        connectionId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // tabId is passed first here. The load and show paths take the same listener, so it
            // receives load results and later show events alike.
            loadRewardedAdRoutine(
                tabId,
                adUnitId,
                context,
                floorPrice,
                crackleAdListener,
                this@RtbSsp,
                timeout,
                connectionId,
                onPaidEvent
            )
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        tabId: String,
        extras: Bundle,
        timeout: Int,
        config: String,
        connectionId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // Mirrors loadRewardedAd but calls the rewarded-interstitial loader with the same
            // arguments in the same order.
            loadRewardedInterstitialJob(
                tabId,
                adUnitId,
                context,
                floorPrice,
                crackleAdListener,
                this@RtbSsp,
                timeout,
                connectionId,
                onPaidEvent
            )
        }
    }

    /**
     * Accepts either a container whose first child is the banner or the banner view itself. Any
     * other object, including a ViewGroup whose first child is another kind of view, is left as it
     * is.
     */
    override fun destroyBannerAd(any: Any) {
        // Runs on Main because destroying a View must happen on the UI thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Exceptions are caught and logged so that teardown errors do not escape the
            // coroutine.
            try {
                if (any is ViewGroup) {
                    any.getChildAt(0)?.let {
                        (it as? CrackleRtbBannerView)?.destroy()
                    }
                    (any as? CrackleRtbBannerView)?.destroy()
                }
            } catch (throwable: Throwable) {
                // The tag starts with "s" plus name, so it reads "ssp=s10&..." for this
                // adapter.
                AdManager.logSspException(throwable.stackTraceToString(), "ssp=s${name}&sv=2.2.11&av=1.1.6.1")
            }
        }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // Not Applicable
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        extras: Bundle,
        timeout: Int,
        unifiedOnly: Boolean,
        connectionId: String,
        tabId: String
    ) {
        // With unifiedOnly set, the caller's format list is replaced by a single AdFormat.B(), so
        // adSizesFor yields BANNER and then 300x50. tabId becomes the tag.
        launchBannerLoad(context, adUnitId, if (unifiedOnly) listOf(AdFormat.B()) else adFormat, crackleAdViewAdListener, onAdLoaded, onPaidEvent, floorPrice, timeout, connectionId, tabId)
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        extras: Bundle,
        timeout: Int,
        unifiedOnly: Boolean,
        connectionId: String,
        prompt: String,
        tabId: String
    ) {
        // With unifiedOnly set, the list becomes a single AdFormat.U(). prompt, not tabId, is
        // passed as the tag.
        launchBannerLoad(context, adUnitId, if (unifiedOnly) listOf(AdFormat.U()) else adFormat, crackleAdViewAdListener, onAdLoaded, onPaidEvent, floorPrice, timeout, connectionId, prompt)
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        extras: Bundle,
        timeout: Int,
        connectionId: String,
        tabId: String
    ) {
        // Not Applicable
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit
    ) {
        // The show helper receives the ad object returned by the earlier load, cast inside that
        // helper. onAdLoaded goes along as the helper's completion callback.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            AppOpenShowAction(ad, activity, crackleAdListener, this@RtbSsp, onAdLoaded)
        }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // Built with the same arguments as the app-open show, except that it uses the
            // interstitial helper.
            InterstitialShowAction(ad, activity, crackleAdListener, this@RtbSsp, onAdLoaded)
        }
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // Along with the ad listener, the reward listener is passed so that the helper can
            // report earned rewards to the caller.
            ShowRewardedAdCoroutine(ad, activity, crackleAdListener, this@RtbSsp, onAdLoaded, crackleUserRewardListener).show()
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onAdLoaded: () -> Unit,
        onPaidEvent: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // The helper is itself a function object and is called directly with no arguments.
            ShowRewardedLambda(ad, activity, crackleAdListener, this@RtbSsp, onAdLoaded, crackleUserRewardListener)()
        }
    }

    override fun registerWebView(webView: WebView) {
        // Not Applicable
    }

    // Banner sizes to request for the given format, preferred size first
    fun adSizesFor(adFormat: AdFormat): List<AdSize> = if (adFormat is AdFormat.B || adFormat is AdFormat.U) listOf(AdSize.BANNER, AdSize.CUSTOM(300, 50)) else if (adFormat is AdFormat.LB || adFormat is AdFormat.LU) listOf(
        AdSize.LARGE,
        AdSize.BANNER,
        AdSize.CUSTOM(300, 100),
        AdSize.CUSTOM(300, 50)
    ) else if (adFormat == AdFormat.RB || adFormat == AdFormat.RU) listOf(AdSize.RECTANGLE, AdSize.CUSTOM(300, 100), AdSize.CUSTOM(300, 50)) else listOf(if (adFormat == AdFormat.LeB || adFormat == AdFormat.LeU) AdSize.LEADERBOARD else AdSize.BANNER)

    /**
     * Returns an empty FrameLayout and ignores its arguments, since native ads are not supported
     * here.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        return FrameLayout(context)
    }

    /**
     * Returns an empty FrameLayout, which keeps the non-null ViewGroup contract.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return FrameLayout(context)
    }

    /**
     * Builds a new generic error with code -1 on each call.
     */
    fun createInternalError() = AdsError(-1, "Internal Error")
}
