/*
 * Adapts one in-house ad source to the SSP interface, serving full-screen ads through RTB ad
 * objects and banners as either a downloaded image or an HTML page in a WebView. Full-screen loads
 * send a GET to the ad unit string, load the returned markup into an RTB interstitial or rewarded
 * ad, and cache it as a list whose layout the show methods read back. Banner loads go through
 * dispatchBannerLoad. It either decodes a bitmap or renders HTML and polls the page until it holds
 * the expected markers. onAdSucceeded then wraps the view in a sized frame, caches it and wires
 * impression and click tracking. Most failure paths report a generic internal error to the
 * listener and log the stack trace through AdManager.
 */
package tech.jalvalor.s13

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdInAppListener
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

class InHouseSsp: SSP {
    companion object {
        /**
         * A single shared adapter created with the companion; the class holds no fields, so loads
         * and shows for different ad units all go through this one object.
         */
        internal val instance: InHouseSsp = InHouseSsp()
    }

    /**
     * Identifier passed as the network name to AdManager.cacheAd on each cache write below.
     */
    override val name: String get() {
        return "13"
    }

    override fun canSetFloorPrice(): Boolean {
        return false
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }

    /**
     * Bidding is reported as unsupported, and getBid below does nothing.
     */
    override fun isBidSupported(): Boolean {
        return false
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        baseCPM: Double,
        e: String,
        bAdaptive: Boolean,
        bStartTimer: String,
        crackleInAppListener: AdInAppListener
    ) {

    }

    override fun isCachingSupported(): Boolean {
        return false
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        listener: () -> Unit
    ) {
        // Nothing needs setting up for this source, so the completion callback runs at once on the
        // caller's thread.
        listener()
    }

    override fun isAdAttributionEnabled(): Boolean {
        return true
    }

    /**
     * Returns true for any format. Every banner request therefore reaches dispatchBannerLoad, and
     * getAdSize falls back to 320x50 for formats it does not name.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return true
    }


    override fun isAppOpenSupported(): Boolean {
        return false
    }

    override fun isFSNSupported(): Boolean {
        return false
    }

    override fun isInterstitialSupported(): Boolean {
        return true
    }

    override fun isRewardedSupported(): Boolean {
        return true
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return false
    }

    override fun isNativeAdSupported(): Boolean {
        return false
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        extras: Bundle,
        maxCacheSize: Int,
        bStartTimer: String,
        bEndTimer: String
    ) {
        // A non-list details value becomes null and takes the failure branch. So does a list with
        // fewer than six entries, even though this path reads only index 3.
        val adDetail = details as? List<*>

        // 0 = Impression URLs, 1 = Click tracking URLs, 2 = Click URL
        // 3 = Type : 0 Image banner, 1 HTML banner, 2 RTB
        // 4 = Base URL, 5 = Markers the loaded content must contain

        if(adDetail != null && adDetail.size >= 6) {

            // Only type "2" is served as a full-screen ad; the image and HTML types fail at once.
            when (adDetail[3]) {
                "2" -> {
                    // Network work runs on the IO dispatcher in the process-wide lifecycle scope,
                    // so the load is not tied to any one activity; listener callbacks in this
                    // block are made from that IO thread.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // The ad unit string is used as the request URL, and the response body
                            // is the ad markup handed to the RTB ad.
                            val response = ApiClient.request(
                                adUnitId, "GET", null, null, null
                            )
                            val adm = response.data
                            if (adm != null) {
                                // Markup of 500 characters or fewer is treated as no ad and
                                // reported as an internal error.
                                if(adm.length > 500) {
                                    val ad = CrackleRtbInterstitialAd()
                                    ad.load(context, adm)
                                    val cppAd = CrackleAd(baseCPM,0,0)
                                    // The cached entry is [ad, adUnitId, type]. showInterstitialAd
                                    // reads index 0 as the ad and index 2 as the type, so this
                                    // order must stay in step with it. A maxCacheSize of 0 or
                                    // below is replaced by 230; a positive value passes through.
                                    AdManager.cacheAd(context.applicationContext,
                                        name, AdFormat.I, listOf(ad, adUnitId, adDetail[3])
                                        , if (maxCacheSize <= 0) 230 else maxCacheSize, bEndTimer, cppAd, "")
                                    // sdkListener receives the CPM divided by 1000, while
                                    // onAdLoaded gets the raw value: a baseCPM of 2.5 gives 0.0025
                                    // and 2.5.
                                    sdkListener(baseCPM/1000)
                                    listener.onAdLoaded(baseCPM)
                                } else {
                                    listener.onAdFailedToLoad(getInternalErrorMsg())
                                }
                            }
                            else {
                                listener.onAdFailedToLoad(getInternalErrorMsg())
                            }
                        }
                        catch(e:Throwable) {
                            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
                            listener.onAdFailedToLoad(getInternalErrorMsg())
                        }
                    }
                }
                else -> {
                    listener.onAdFailedToLoad(
                        AdsError(
                            -1,
                            "Internal Error"
                        )
                    )
                }
            }
        } else {
            listener.onAdFailedToLoad(
                AdsError(
                    -1,
                    "Internal Error"
                )
            )
        }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        crackleInitializationInfo: String,
        extras: Bundle,
        maxCacheSize: Int,
        bStartTimer: String,
        bEndTimer: String
    ) {
        // Same checks and flow as loadInterstitialAd: a list of at least six entries whose index 3
        // is "2".
        val adDetail = details as? List<*>

        // 0 = Impression URLs, 1 = Click tracking URLs, 2 = Click URL
        // 3 = Type : 0 Image banner, 1 HTML banner, 2 RTB
        // 4 = Base URL, 5 = Markers the loaded content must contain

        if(adDetail != null && adDetail.size >= 6) {

            when (adDetail[3]) {
                "2" -> {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            val response = ApiClient.request(
                                adUnitId, "GET", null, null, null
                            )
                            val adm = response.data
                            if (adm != null) {
                                if(adm.length > 500) {
                                    // A rewarded RTB ad is cached under AdFormat.R, so
                                    // showRewardedAd must find a CrackleRtbRewardedAd at index 0
                                    // of the same [ad, adUnitId, type] list.
                                    val ad = CrackleRtbRewardedAd()
                                    ad.load(context, adm)
                                    val cppAd = CrackleAd(baseCPM,0,0)
                                    AdManager.cacheAd(context.applicationContext,
                                        name, AdFormat.R, listOf(ad, adUnitId, adDetail[3])
                                        , if (maxCacheSize <= 0) 230 else maxCacheSize, bEndTimer, cppAd, "")
                                    sdkListener(baseCPM/1000)
                                    listener.onAdLoaded(baseCPM)
                                } else {
                                    listener.onAdFailedToLoad(getInternalErrorMsg())
                                }
                            }
                            else {
                                listener.onAdFailedToLoad(getInternalErrorMsg())
                            }
                        }
                        catch(e:Throwable) {
                            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
                            listener.onAdFailedToLoad(getInternalErrorMsg())
                        }
                    }
                }
                else -> {
                    listener.onAdFailedToLoad(
                        AdsError(
                            -1,
                            "Internal Error"
                        )
                    )
                }
            }
        } else {
            listener.onAdFailedToLoad(
                AdsError(
                    -1,
                    "Internal Error"
                )
            )
        }
    }

    /**
     * Rewarded interstitials are reported as unsupported; this neither loads nor calls the
     * listener.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        crackleInitializationInfo: String,
        extras: Bundle,
        maxCacheSize: Int,
        bStartTimer: String,
        bEndTimer: String
    ) {

    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        extras: Bundle,
        maxCacheSize: Int,
        bAdaptive: Boolean,
        bStartTimer: String,
        bEndTimer: String
    ) {
        // Adaptive requests always use AdFormat.B, which getAdSize maps to 320x50. Otherwise the
        // first requested format is used, and an empty list then throws IndexOutOfBoundsException
        // before any listener call.
        val builtInAdFormat = if (bAdaptive) {
            AdFormat.B()
        } else {
            adFormat[0]
        }

        dispatchBannerLoad(
            context, adUnitId, builtInAdFormat, listener, onAdDisplayedListener,
            sdkListener, baseCPM, details, maxCacheSize, bStartTimer
        )
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        extras: Bundle,
        maxCacheSize: Int,
        bAdaptive: Boolean,
        bStartTimer: String,
        m: String,
        bEndTimer: String
    ) {
        // Same selection as loadBannerAd, but with the unified format family; m and extras are not
        // read.
        val builtInAdFormat = if (bAdaptive) {
            AdFormat.U()
        } else {
            adFormat[0]
        }

        dispatchBannerLoad(
            context, adUnitId, builtInAdFormat, listener, onAdDisplayedListener,
            sdkListener, baseCPM, details, maxCacheSize, bStartTimer
        )
    }

    /**
     * Native ads are reported as unsupported; this neither loads nor calls the listener.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        extras: Bundle,
        maxCacheSize: Int,
        bStartTimer: String,
        bEndTimer: String
    ) {

    }

    override fun destroyBannerAd(adView: Any) {

        // Teardown runs on the main dispatcher because WebView and view hierarchy calls belong on
        // the UI thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {

            try {

                // The cached banner is the FrameLayout built in onAdSucceeded, whose first child
                // is the image or WebView; a value that is not a ViewGroup is ignored.
                val adWrapper = adView as? ViewGroup ?: return@launch
                val adView = adWrapper.getChildAt(0)

                // A WebView is destroyed before it is detached, and an ImageView only needs
                // detaching; a child of any other type is left in place.
                if (adView is WebView) {
                    adView.destroy()
                    adWrapper.removeAllViews()
                }

                if(adView is ImageView) {
                    adWrapper.removeAllViews()
                }
            }
            catch(e:Throwable){
                AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
            }

        }
    }

    override fun registerWebView(webView: WebView) {

    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        extras: Bundle,
        maxCacheSize: Int,
        bStartTimer: String
    ) {


    }

    override fun showAppOpenAd(
        activity: Activity,
        adObj: Any,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit
    ) {

    }

    override fun showInterstitialAd(
        activity: Activity,
        adObj: Any,
        listener: CrackleAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        n: Int
    ) {

        try {

            // adObj is expected to be the list cached by loadInterstitialAd: index 0 holds the ad
            // and index 2 the type string. Any other shape, type or ad class reports a generic
            // show failure.
            if(adObj is List<*>) {

                val adArr = adObj

                if(adArr.size >= 3) {

                    when (adArr[2]) {
                        "2" -> {
                            // The listener is set before show, so display, click and dismiss
                            // events from the ad reach the caller; the load callbacks stay empty
                            // because the ad was loaded before caching.
                            if (adArr[0] is CrackleRtbInterstitialAd) {

                                (adArr[0] as CrackleRtbInterstitialAd).setListener(object : CrackleRtbInterstitialAdListener {
                                    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {

                                    }

                                    override fun onAdLoadFailed(error: AdError) {

                                    }

                                    // The ad's impression drives onAdDisplayedListener, while its
                                    // displayed event goes to listener.onAdDisplayed; these are
                                    // two separate signals.
                                    override fun onAdImpression() {
                                        onAdDisplayedListener()
                                    }

                                    override fun onAdClicked() {
                                        listener.onAdClicked()
                                    }

                                    override fun onAdDisplayed() {
                                        listener.onAdDisplayed()
                                    }

                                    override fun onAdDismissed() {
                                        listener.onAdDismissed()
                                    }

                                    // The ad's error text is dropped; the caller always sees the
                                    // generic internal error.
                                    override fun onAdFailedToDisplay(errMsg: String) {
                                        listener.onAdFailedToShow(getInternalErrorMsg())
                                    }

                                })

                                (adArr[0] as CrackleRtbInterstitialAd).show(activity)


                            } else {
                                listener.onAdFailedToShow(
                                    AdsError(
                                        -1,
                                        "Internal Error"
                                    )
                                )
                            }
                        }
                        else -> {
                            listener.onAdFailedToShow(
                                AdsError(
                                    -1,
                                    "Internal Error"
                                )
                            )
                        }
                    }
                } else {
                    listener.onAdFailedToShow(
                        AdsError(
                            -1,
                            "Internal Error"
                        )
                    )
                }
            } else {
                listener.onAdFailedToShow(
                    AdsError(
                        -1,
                        "Internal Error"
                    )
                )
            }

        } catch(e:Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    "Internal Error"
                )
            )
        }
    }

    override fun showRewardedAd(
        activity: Activity,
        adObj: Any,
        listener: CrackleAdListener,
        listener1: CrackleUserRewardListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        n: Int
    ) {
        try {

            if(adObj is List<*>) {

                val adArr = adObj

                if(adArr.size >= 3) {

                    when (adArr[2]) {
                        "2" -> {
                            // Mirrors showInterstitialAd for the rewarded ad cached by
                            // loadRewardedAd, adding the reward callback.
                            if (adArr[0] is CrackleRtbRewardedAd) {

                                (adArr[0] as CrackleRtbRewardedAd).setListener(object : CrackleRtbRewardedAdListener {
                                    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {

                                    }

                                    override fun onAdLoadFailed(error: AdError) {

                                    }

                                    override fun onAdImpression() {
                                        onAdDisplayedListener()
                                    }

                                    override fun onAdClicked() {
                                        listener.onAdClicked()
                                    }

                                    override fun onAdDisplayed() {
                                        listener.onAdDisplayed()
                                    }

                                    override fun onAdDismissed() {
                                        listener.onAdDismissed()
                                    }

                                    override fun onAdFailedToDisplay(errMsg: String) {
                                        listener.onAdFailedToShow(getInternalErrorMsg())
                                    }

                                    // The reward's contents are not carried over; each time the ad
                                    // grants a reward, the caller receives a newly built default
                                    // reward object.
                                    override fun onUserRewarded(rwd: CrackleReward) {
                                        listener1.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward())
                                    }

                                })

                                (adArr[0] as CrackleRtbRewardedAd).show(activity)


                            } else {
                                listener.onAdFailedToShow(
                                    AdsError(
                                        -1,
                                        "Internal Error"
                                    )
                                )
                            }
                        }
                        else -> {
                            listener.onAdFailedToShow(
                                AdsError(
                                    -1,
                                    "Internal Error"
                                )
                            )
                        }
                    }
                } else {
                    listener.onAdFailedToShow(
                        AdsError(
                            -1,
                            "Internal Error"
                        )
                    )
                }
            } else {
                listener.onAdFailedToShow(
                    AdsError(
                        -1,
                        "Internal Error"
                    )
                )
            }

        } catch(e:Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
            listener.onAdFailedToShow(
                AdsError(
                    -1,
                    "Internal Error"
                )
            )
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        adObj: Any,
        listener: CrackleAdListener,
        listener1: CrackleUserRewardListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        n: Int
    ) {

    }

    override fun showNativeAd(
        context: Context,
        adObj: CrackleNativeAd,
        viewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {

        // Native ads are unsupported, so both native show methods return an empty FrameLayout.
        return FrameLayout(context)

    }


    override fun showMaxNativeAd(
        context: Context,
        adObj: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {

        return FrameLayout(context)

    }

    override fun destroyNativeAd(adObj: CrackleNativeAd) {

    }

    /**
     * Builds a fresh error with code -1 on each call, holding the same values as the inline
     * AdsError(-1, "Internal Error") constructions elsewhere.
     */
    private fun getInternalErrorMsg() :AdsError {
        return AdsError(-1, "Internal Error")
    }

    /**
     * Shared banner path for loadBannerAd and loadUnifiedAd. For type "0" the ad unit string is an
     * image URL, and for type "1" it is HTML markup; other types fail at once.
     */
    fun dispatchBannerLoad(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        details: Any,
        maxCacheSize: Int,
        bStartTimer: String
    ) {
        // The HTML path reads all six entries: 0 and 1 for tracking, 2 for redirection, 4 as the
        // base URL and 5 as markers. Each entry must be a String, or its cast throws.
        val adArr = details as? List<*>
            ?: return listener.onAdFailedToLoad(getInternalErrorMsg())

        if (adArr.size < 6) {
            listener.onAdFailedToLoad(getInternalErrorMsg())
            return
        }

        when (adArr[3]) {
            "0" -> {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        var imageView = ImageView(context)
                        // use closes the stream even if decoding throws. A null bitmap from
                        // undecodable data reports an internal error.
                        var bitmap =
                            URL(adUnitId).openStream().use { BitmapFactory.decodeStream(it) }

                        if(bitmap != null) {

                            // Then display it
                            withContext(Dispatchers.Main) {
                                imageView.setImageBitmap(bitmap)
                                // onAdSucceeded creates views and registers a pre-draw listener,
                                // so it is called on the main dispatcher.
                                onAdSucceeded(context, imageView, adFormat, listener, onAdDisplayedListener, sdkListener, baseCPM, adArr, maxCacheSize, bStartTimer)
                            }

                        } else {
                            listener.onAdFailedToLoad(getInternalErrorMsg())

                        }
                    }
                    catch(e:Throwable) {
                        AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(getInternalErrorMsg())
                    }
                }
            }
            "1" -> {
                // The HTML path runs entirely on the main dispatcher because the WebView is
                // created and driven there; delay suspends the coroutine rather than blocking the
                // thread.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    val webView: WebView
                    try {
                        webView = initializeWebView(context)
                        // An empty base URL is passed as null; a non-String at index 4 throws and
                        // the load fails through the catch.
                        val baseUrl = (adArr[4] as String).ifEmpty { null }
                        webView.loadDataWithBaseURL(baseUrl, buildBannerHtml(adUnitId), "text/html", "UTF-8", null)
                        // Gives the page 500 ms to render before its content is first checked.
                        delay(500L)
                    } catch (e: Throwable) {
                        AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(getInternalErrorMsg())
                        // Returns so the content check never runs when WebView setup or loading
                        // threw.
                        return@launch
                    }
                    try {
                        checkWebViewContent(context, webView, adFormat, listener, onAdDisplayedListener, sdkListener, baseCPM, adArr, maxCacheSize, bStartTimer)
                    } catch (e: Throwable) {
                        AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(getInternalErrorMsg())
                    }
                }
            }
            else -> listener.onAdFailedToLoad(AdsError(-1, "Internal Error"))
        }
    }

    // Wraps the banner markup in a page without margins
    fun buildBannerHtml(content: String): String {
        // The content is inserted verbatim after the head, without escaping or a body tag of its
        // own; trimIndent strips the common leading indentation of the template lines.
        return """
            <!DOCTYPE html>
            <html>
                <head>
                    <style>
                        html, body {
                            margin: 0;
                            padding: 0;
                        }
                    </style>
                </head>
              $content
            </html>
        """.trimIndent()
    }

    /**
     * Setting errors are logged, but the WebView is still returned, so the caller loads content
     * into it with whatever settings had been applied before the failure.
     */
    private fun initializeWebView(context: Context): WebView {
        val webView = WebView(context)

        try {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true;
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE;
            webView.webViewClient = S13WebViewClient(context)
            webView.webChromeClient = WebChromeClient()

            webView.settings.allowContentAccess = false

            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
            webView.settings.displayZoomControls = false

            // Scrolling, scroll bars and overscroll are switched off so the page stays fixed
            // inside its sized frame.
            webView.isScrollContainer = false
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.overScrollMode = WebView.OVER_SCROLL_NEVER
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        } catch(e:Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
        }
        return webView
    }

    /**
     * Polls the rendered page until it holds every marker from index 5. Each call checks once, and
     * on a miss with attempt 8 or below it schedules a new call 500 ms later with attempt + 1.
     * With the default of 1 and the 500 ms wait before the first call, checks run for attempts 1
     * to 9, the last about 4.5 s after loading began, after which noFill is reported.
     */
    private fun checkWebViewContent(
        context: Context,
        webView: WebView,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        adArr: List<*>,
        maxCacheSize: Int,
        bStartTimer: String,
        attempt: Int = 1
    ) {


        fun checkContent() {
            try {

                // The callback receives the page text JSON-encoded, so markers are matched against
                // its quoted, escaped form; a null result counts as empty text.
                webView.evaluateJavascript(
                    "(function() { return document.documentElement.outerHTML; })();"
                ) { html ->
                    val content = html ?: ""
                    // The ad counts as loaded once the page contains every expected marker
                    val requiredTags = (adArr[5] as String).split("~~~")
                    // Example: markers "<img~~~ad-slot" split into two strings, and both must
                    // appear in the page text for success.
                    val containsAllTags = requiredTags.all { content.contains(it) }

                    if (containsAllTags) {
                        onAdSucceeded(context, webView, adFormat, listener, onAdDisplayedListener, sdkListener, baseCPM, adArr, maxCacheSize, bStartTimer)
                    } else if (attempt <= 8) {
                        // Each retry is a new coroutine in the process scope rather than a loop,
                        // so each check waits for the previous JavaScript callback.
                        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                            delay(500L)
                            checkWebViewContent(context, webView, adFormat, listener, onAdDisplayedListener, sdkListener, baseCPM, adArr, maxCacheSize, bStartTimer, attempt + 1)
                        }
                    } else {
                        listener.onAdFailedToLoad(AdErrors.noFill)
                    }
                }
            } catch(e:Throwable) {
                // Exceptions thrown while starting the evaluation are only logged; the listener is
                // not called in that case.
                AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
            }
        }

        checkContent()
    }

    /**
     * Sends each tracking URL through firePingsTask in an IO coroutine, so callers on the main
     * thread, such as the click handler, do not wait on it.
     */
    fun firePings(url: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            firePingsTask(url)
        }
    }


    /**
     * Final step for both banner types: it wraps the ad view in a fixed-size frame, arms
     * visibility and click tracking, caches the frame and reports the load. It must run on the
     * main thread, because it creates views and uses their tree observer.
     */
    private fun onAdSucceeded(
        context: Context,
        adView: View,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        onAdDisplayedListener: () -> Unit,
        sdkListener: (Double) -> Unit,
        baseCPM: Double,
        adArr : List<*>,
        maxCacheSize: Int,
        bStartTimer: String
    ) {
        try {

            var adSize = getAdSize(adFormat)

            // Example: a 320x50 dp banner at a density of 2.75 gives a frame of 880 by 138 pixels,
            // centred in its parent.
            val frameLayout = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    dpToPx(context, adSize.first.toFloat()),
                    dpToPx(context, adSize.second.toFloat())
                    , Gravity.CENTER
                )
            }

            frameLayout.removeAllViews()
            frameLayout.addView(adView)

            // Detect when the ad becomes visible
            val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                // Runs before each frame while registered and acts only once the ad view has a
                // non-empty on-screen rectangle. It then removes itself, so the display callback
                // and impression pings fire once. Returning true lets every draw proceed.
                override fun onPreDraw(): Boolean {

                    val rect = Rect()

                    if(adView.getGlobalVisibleRect(rect) && rect.height() > 0 && rect.width() > 0) {

                        frameLayout.viewTreeObserver?.removeOnPreDrawListener(this) // Remove listener to avoid multiple calls
                        onAdDisplayedListener()

                        // Impression URLs arrive as one "~~~"-joined string; empty pieces, as from
                        // "a~~~~~~b", are dropped before pinging.
                        val impUrls = (adArr[0] as String).split("~~~")
                        impUrls.filter { it.isNotEmpty() }.forEach { url ->
                            firePings(url)
                        }

                        // The click handler is attached only after the first visible draw, so taps
                        // before that have no effect.
                        frameLayout.setOnClickListener {
                            val clickUrls = (adArr[1] as String).split("~~~")
                            clickUrls.filter { it.isNotEmpty() }.forEach { url ->
                                firePings(url)
                            }

                            // Handle redirection
                            if ((adArr[2] as String).isNotEmpty()) {
                                val redirectionUri: Uri = Uri.parse(adArr[2] as String)
                                val redirectionIntent =
                                    Intent(Intent.ACTION_VIEW, redirectionUri).apply {
                                        // NEW_TASK is required when the given context is not an
                                        // activity, such as an application context.
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                context.startActivity(redirectionIntent)
                            }

                            listener.onAdClicked()
                        }

                    }

                    return true
                }
            }

            frameLayout.viewTreeObserver?.addOnPreDrawListener(preDrawListener)

            // The frame is cached, not the bare ad view, because destroyBannerAd expects it. A
            // maxCacheSize of 0 or below becomes 55 here, and the start timer is passed where the
            // full-screen loaders pass the end timer.
            val crackleAd = CrackleAd(baseCPM,adSize.first, adSize.second)
            AdManager.cacheAd(context.applicationContext,
                name, adFormat, listOf(frameLayout)
                , if (maxCacheSize > 0) maxCacheSize else 55, bStartTimer, crackleAd, "")
            sdkListener(baseCPM/1000)
            listener.onAdLoaded(baseCPM)

        } catch(e:Throwable) {
            // Failures here are only logged; the listener is not called.
            AdManager.logSspException(e.stackTraceToString(), "ssp=" + "s13&av=1.1.6.1")
        }
    }

    /**
     * Maps a format to a width and height in dp. B, U, LB and LU are matched by type and the
     * others by equality: for example, RU gives 300x250, and any format not named falls back to
     * 320x50.
     */
    fun getAdSize(crackleAdFormat: AdFormat) : Pair<Int, Int>{

        when  {
            crackleAdFormat is AdFormat.B  || crackleAdFormat is AdFormat.U -> {
                return Pair(320, 50)

            }
            crackleAdFormat is AdFormat.LB  || crackleAdFormat is AdFormat.LU -> {
                return Pair(320, 100)

            }
            crackleAdFormat == AdFormat.RB  || crackleAdFormat == AdFormat.RU -> {
                return Pair(300, 250)

            }
            crackleAdFormat == AdFormat.LeB  || crackleAdFormat == AdFormat.LeU -> {
                return Pair(728, 90)

            }
            else -> {
                return Pair(320, 50)

            }
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at a density of 1.5 gives
     * 75.5, which becomes 75.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }


}
