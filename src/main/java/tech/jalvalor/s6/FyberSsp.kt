/*
 * Plugs the Fyber (Inneractive) SDK into the core as SSP "6", without bidding. Banner and unified
 * loads build an ad-view spot. Interstitial, app-open and the two rewarded formats build
 * fullscreen spots, and their request listeners report the load result. Every SDK call is launched
 * on the main thread. Any Throwable is logged with debug info and turned into an internal error
 * with code -1. Rewarded loads may request a second fallback spot, and both requests share a
 * loaded flag and a pending count. Show calls read the fullscreen controller back from the cached
 * spot. Rewarded shows expect the cached entry to be a [spot, Boolean] list.
 */
package tech.jalvalor.s6

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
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

class FyberSsp : SSP {

    companion object {
        internal val instance = FyberSsp()

        internal val primaryParams: MutableMap<String, String> = mutableMapOf()

        internal var discoveredKey: String = ""
    }

    /**
     * This identifier is what the core sees. The log tag built in getLogDebugInfo uses s6 for the
     * same adapter.
     */
    override val name: String = "6"

    /**
     * The capability flags below tell the core that bidding, native, FSN, floor setting,
     * attribution and key-value reporting are off, while caching and all four fullscreen formats
     * are on.
     */
    override fun isBidSupported(): Boolean {
        return false
    }

    override fun isCachingSupported(): Boolean {
        return true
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

    override fun canSetFloorPrice(): Boolean {
        return false
    }

    override fun isAdAttributionEnabled(): Boolean {
        return false
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }

    /**
     * B and U are matched with a type check because they are classes, which loadBannerAd and
     * loadUnifiedAd instantiate as AdFormat.B() and AdFormat.U(). RB and RU are matched by
     * equality.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            is AdFormat.B, is AdFormat.U, AdFormat.RB, AdFormat.RU -> true
            else -> false
        }
    }

    /**
     * The work is launched on the main dispatcher, so this returns before initialization runs.
     * onInitialized is handed to initRetryLoop unchanged.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        onInitialized: () -> Unit
    ) {
        runOnMain {
            initRetryLoop(crackleInitializationInfo, this@FyberSsp, context, appKey, classPath, onInitialized)
        }
    }

    /**
     * retryCount defaults to 0 for the first attempt. The remaining arguments go to
     * retryInitDelayed on the main dispatcher.
     */
    fun retryInit(
        context: Context,
        appKey: String,
        adUnitId: String,
        retries: Int,
        onReady: () -> Unit,
        retryCount: Int = 0
    ) {
        runOnMain {
            retryInitDelayed(retryCount, context, appKey, this@FyberSsp, onReady, adUnitId, retries)
        }
    }

    // The source of the publisher's own Fyber config is not in the tree, so nothing is discovered
    // and primaryParams stays empty.
    fun loadConfigClasses() {
    }

    fun injectConfig() {
    }

    /**
     * Divides by the screen density, so 300 px at density 2.0 gives 150 dp.
     */
    fun pxToDp(context: Context, px: Int): Float {
        return px / context.resources.displayMetrics.density
    }

    /**
     * Bidding is reported as unsupported, so this does nothing and never calls
     * crackleInAppListener.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        floorPrice: Double,
        priority: String,
        isInfoLoggingEnabled: Boolean,
        publisherId: String,
        crackleInAppListener: AdInAppListener
    ) {
        // Not Applicable
    }

    override fun registerWebView(webView: WebView) {
        // Not Applicable
    }

    /**
     * The arguments are mapped by position: onAdStart becomes onImpression, onCachingCompleted
     * becomes onRevenue, floorPrice becomes price, responseArrayLength becomes ttl, signature
     * becomes adUnitName and renderedPlacement becomes requestKey. With auto-refresh on, the
     * format is forced to AdFormat.B(). The format lambda runs inside loadBanner's try, so an
     * empty adFormat list surfaces as a logged load failure rather than a crash.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        autoRefreshEnabled: Boolean,
        signature: String,
        renderedPlacement: String
    ) {
        loadBanner(
            context, adUnitId, { if (autoRefreshEnabled) AdFormat.B() else adFormat[0] },
            crackleAdViewAdListener, onAdStart, onCachingCompleted, floorPrice,
            responseArrayLength, signature, renderedPlacement
        )
    }

    /**
     * Same path as loadBannerAd, except that auto-refresh forces AdFormat.U(). storeURL, data and
     * timeoutMap are not used.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        autoRefreshEnabled: Boolean,
        signature: String,
        renderedPlacement: String,
        storeURL: String
    ) {
        loadBanner(
            context, adUnitId, { if (autoRefreshEnabled) AdFormat.U() else adFormat[0] },
            crackleAdViewAdListener, onAdStart, onCachingCompleted, floorPrice,
            responseArrayLength, signature, renderedPlacement
        )
    }

    /**
     * Native ads are reported as unsupported, so this never calls back.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        signature: String,
        renderedPlacement: String
    ) {
        // Not Applicable
    }

    /**
     * onAdStart and onCachingCompleted are not passed on. The load outcome and its price come only
     * through InterstitialRequestListener, which gets floorPrice and the spot.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        acrId: String,
        renderedPlacement: String
    ) {
        // The listener is attached before requestAd so the request's callbacks reach it.
        requestFullscreen(crackleAdListener) {
            val spot = createFullscreenSpot()
            spot.setRequestListener(
                InterstitialRequestListener(
                    floorPrice, context, this@FyberSsp, spot, responseArrayLength, renderedPlacement, crackleAdListener
                )
            )
            spot.requestAd(InneractiveAdRequest(adUnitId))
        }
    }

    /**
     * Follows the same single-spot path as loadInterstitialAd, but with AppOpenRequestListener.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        renderedPlacement: String
    ) {
        requestFullscreen(crackleAdListener) {
            val spot = createFullscreenSpot()
            spot.setRequestListener(
                AppOpenRequestListener(
                    floorPrice, context, this@FyberSsp, spot, responseArrayLength, renderedPlacement, crackleAdListener
                )
            )
            spot.requestAd(InneractiveAdRequest(adUnitId))
        }
    }

    /**
     * customData, when not empty, is the spot id of a fallback request. The primary spot gets
     * RewardedTrueRequestListener and the fallback gets RewardedFalseRequestListener. Inside these
     * lambdas, this is the FyberSsp instance.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        customData: String,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        userData: String,
        renderedPlacement: String
    ) {
        requestRewardedSpots(adUnitId, customData, crackleAdListener, { spot, started, remaining ->
            RewardedTrueRequestListener(
                floorPrice, context, this, spot, responseArrayLength, renderedPlacement, started, crackleAdListener, remaining
            )
        }) { fallback, started, remaining ->
            RewardedFalseRequestListener(
                floorPrice, context, this, fallback, responseArrayLength, renderedPlacement, started, crackleAdListener, remaining
            )
        }
    }

    /**
     * Same two-spot scheme as loadRewardedAd, using the rewarded-interstitial listener pair.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        customData: String,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        userData: String,
        renderedPlacement: String
    ) {
        requestRewardedSpots(adUnitId, customData, crackleAdListener, { spot, loaded, pending ->
            RewardedInterstitialRequestListenerTrue(
                floorPrice, context, this, spot, responseArrayLength, renderedPlacement, loaded, crackleAdListener, pending
            )
        }) { fallback, loaded, pending ->
            RewardedInterstitialRequestListenerFalse(
                floorPrice, context, this, fallback, responseArrayLength, renderedPlacement, loaded, crackleAdListener, pending
            )
        }
    }

    /**
     * responseArrayLength is not used. The display callback tells crackleAdListener first and then
     * calls onCrackleAdRequested.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    ) {
        showSpot(
            activity, ad, crackleAdListener,
            InterstitialFullscreenListener(onUserReceivedReward, displayed(crackleAdListener, onCrackleAdRequested), crackleAdListener, ad)
        )
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit
    ) {
        showSpot(
            activity, ad, crackleAdListener,
            AppOpenFullscreenListener(onUserReceivedReward, displayed(crackleAdListener, onCrackleAdRequested), crackleAdListener, ad)
        )
    }

    /**
     * The rewarded and rewarded-interstitial shows share showRewardedSpot, which reads the [spot,
     * flag] entry.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    ) {
        showRewardedSpot(
            activity, ad, crackleAdListener, crackleUserRewardListener, onCrackleAdRequested, onUserReceivedReward
        )
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    ) {
        showRewardedSpot(
            activity, ad, crackleAdListener, crackleUserRewardListener, onCrackleAdRequested, onUserReceivedReward
        )
    }

    /**
     * Teardown goes through runOnMain, so it happens asynchronously on the main thread.
     */
    override fun destroyBannerAd(any: Any) {
        runOnMain { destroyBanner(any) }
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {
        // Not Applicable
    }

    /**
     * Native ads are unsupported, so both native show methods return an empty FrameLayout rather
     * than null.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return FrameLayout(context)
    }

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
     * Both the events listener and the request listener hold the same Ref.ObjectRef, so a key
     * written by one is seen by the other.
     */
    private fun loadBanner(
        context: Context,
        spotId: String,
        adFormat: () -> AdFormat,
        listener: CrackleAdViewAdListener,
        onImpression: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        ttl: Int,
        adUnitName: String,
        requestKey: String
    ) {
        runOnMain {
            try {
                val spot = InneractiveAdSpotManager.get().createSpot()
                val controller = InneractiveAdViewUnitController()
                val cacheKey = Ref.ObjectRef<String>().apply { element = requestKey }
                controller.setEventsListener(BannerViewEventsListener(onRevenue, cacheKey, onImpression, listener))
                // The ad-view controller is attached before the request so the loaded spot can
                // select it.
                spot.addUnitController(controller)
                spot.setRequestListener(
                    BannerRequestListener(
                        cacheKey, context, controller, price, this@FyberSsp, adFormat(), spot, ttl, adUnitName, listener
                    )
                )
                spot.requestAd(InneractiveAdRequest(spotId))
            } catch (t: Throwable) {
                AdManager.logSspException(t.stackTraceToString(), getLogDebugInfo())
                listener.onAdFailedToLoad(createInternalError())
            }
        }
    }

    /**
     * Each fullscreen spot gets its own fullscreen controller. showSpot later expects to read that
     * controller back as selectedUnitController.
     */
    private fun createFullscreenSpot(): InneractiveAdSpot {
        return InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(InneractiveFullscreenUnitController())
        }
    }

    /**
     * Requests [adUnitId] and, when [customData] names a second spot, that one too. Both request
     * listeners share one loaded flag and the count of requests still pending.
     */
    private fun requestRewardedSpots(
        adUnitId: String,
        customData: String,
        listener: CrackleAdListener,
        primary: (InneractiveAdSpot, AtomicBoolean, AtomicInteger) -> InneractiveAdSpot.RequestListener,
        secondary: (InneractiveAdSpot, AtomicBoolean, AtomicInteger) -> InneractiveAdSpot.RequestListener
    ) {
        requestFullscreen(listener) {
            val loaded = AtomicBoolean(false)
            // The pending count equals the number of requests made. For example, an empty
            // customData gives 1 and no fallback spot, while a spot id in customData gives 2.
            val pending = AtomicInteger(if (customData.isNotEmpty()) 2 else 1)
            val spot = createFullscreenSpot()
            val fallback = if (customData.isNotEmpty()) createFullscreenSpot() else null
            // Both listeners are attached before either requestAd, so neither request can finish
            // unobserved.
            spot.setRequestListener(primary(spot, loaded, pending))
            fallback?.setRequestListener(secondary(fallback, loaded, pending))
            spot.requestAd(InneractiveAdRequest(adUnitId))
            fallback?.requestAd(InneractiveAdRequest(customData))
        }
    }

    /**
     * Runs request on the main dispatcher. Any Throwable is logged and reported as a load failure
     * with code -1, instead of escaping the coroutine.
     */
    private fun requestFullscreen(listener: CrackleAdListener, request: () -> Unit) {
        runOnMain {
            try {
                request()
            } catch (t: Throwable) {
                AdManager.logSspException(t.stackTraceToString(), getLogDebugInfo())
                listener.onAdFailedToLoad(createInternalError())
            }
        }
    }

    /**
     * The cached entry is [spot, flag]: true marks the rewarded spot, which rewards through the
     * SDK's rewarded listener; false marks the interstitial fallback, which
     * RewardedFullscreenListener rewards on dismissal.
     */
    private fun showRewardedSpot(
        activity: Activity,
        ad: Any,
        listener: CrackleAdListener,
        rewardListener: CrackleUserRewardListener,
        onImpression: () -> Unit,
        onRevenue: (Double) -> Unit
    ) {
        // If ad is not a List, entry is null and showSpot receives a null spot, which it reports
        // as a show failure.
        val entry = ad as? List<*>
        // A missing or non-Boolean flag counts as false, so the entry is treated as the
        // interstitial fallback.
        val rewardedSpot = entry?.getOrNull(1) as? Boolean ?: false
        // The reward listener is passed only for the rewarded spot. For a fallback spot, only
        // RewardedFullscreenListener handles rewarding.
        showSpot(
            activity, entry?.getOrNull(0), listener,
            RewardedFullscreenListener(onRevenue, displayed(listener, onImpression), listener, rewardedSpot, rewardListener),
            rewardListener.takeIf { rewardedSpot }
        )
    }

    /** Fyber's one display event tells the app's listener before the core's impression callback. */
    private fun displayed(listener: CrackleAdListener, onImpression: () -> Unit): () -> Unit = {
        listener.onAdDisplayed()
        onImpression()
    }

    /**
     * Runs on the activity's UI thread. A missing spot, a wrong controller type or a thrown
     * exception is each reported through onAdFailedToShow with code -1.
     */
    private fun showSpot(
        activity: Activity,
        ad: Any?,
        listener: CrackleAdListener,
        events: InneractiveFullscreenAdEventsListenerWithImpressionData,
        rewardListener: CrackleUserRewardListener? = null
    ) {
        activity.runOnUiThread {
            try {
                // Both casts are safe casts, so a non-spot ad or a non-fullscreen selected
                // controller leaves controller null instead of throwing.
                val controller = (ad as? InneractiveAdSpot)?.selectedUnitController as? InneractiveFullscreenUnitController
                if (controller == null) {
                    AdManager.logSspException("adFullscreen=$ad", getLogDebugInfo())
                    listener.onAdFailedToShow(createInternalError())
                } else {
                    controller.setEventsListener(events)
                    if (rewardListener != null) {
                        // The SDK's rewarded callback is turned into a default CrackleReward()
                        // with no amount or name taken from the SDK.
                        controller.setRewardedListener { rewardListener.onUserRewarded(CrackleReward()) }
                    }
                    // show runs only after the events and reward listeners are set, so the first
                    // callbacks are not lost.
                    controller.show(activity)
                }
            } catch (t: Throwable) {
                AdManager.logSspException(t.stackTraceToString(), getLogDebugInfo())
                listener.onAdFailedToShow(createInternalError())
            }
        }
    }

    /**
     * Launches in the process-wide lifecycle scope rather than in any Activity's, so the work is
     * not cancelled when a screen closes. Callers return before the block runs.
     */
    private fun runOnMain(block: suspend CoroutineScope.() -> Unit) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main, block = block)
    }

    /**
     * Every internal failure in this adapter uses code -1 with the same message.
     */
    fun createInternalError() = AdsError(-1, "Internal Error")

    /**
     * Adds the version reported by the Fyber SDK at runtime to each logged exception.
     */
    private fun getLogDebugInfo(): String {
        return "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
    }
}
