/*
 * Plays a VAST video creative full screen and reports its progress. onCreate reads the parcelled
 * VastAd and an orientation from the intent, picks one media file and launches an
 * OmidSessionStarter coroutine; loadVideoAd fills a bundled HTML player template with the video,
 * stylesheet, privacy icon and OM SDK script and loads it into the WebView. The page then calls
 * back through the JavaScript object named "android" for start, quartiles, completion, clicks,
 * mute and skip. Those callbacks fire the matching vastData URLs through PixelFirer, record
 * timestamped entries in eventLog, notify adListener in most cases and launch a follow-up task on
 * the main dispatcher. Lifecycle and focus changes add pause and resume tracking, and closeAd
 * either finishes with the event log or switches to an end card.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.ads.ConsoleLogChromeClient
import tech.jalvalor.cracklertbsdk.ads.RankComparator
import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.core.domain.banner.AdState
import tech.jalvalor.cracklertbsdk.core.domain.banner.mraid.MraidBridge
import tech.jalvalor.cracklertbsdk.core.domain.extension.isNetworkAvailable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fullscreen activity that plays a VAST video creative inside a WebView
 * and reports its tracking events to the tracking URLs and [adListener].
 */
class ShowFullScreenVideo : AppCompatActivity() {

    /**
     * The companion members are static, so adListener, videoBase64 and privacyImageBase64 are
     * shared by every instance and must be set before loadVideoAd reads them.
     */
    companion object {
        /**
         * Sets up the WebView and loads the player page matching [mimeType]
         * with the video at [url], or with the inlined video data when it is set.
         *
         * @param url the URI of the video asset
         * @param mimeType the MIME type of the video asset
         */
        fun ShowFullScreenVideo.loadVideoAd(url: String, mimeType: String) {
            // Chooses the player template by MIME type: both HLS spellings share one page, DASH
            // has its own, and the four progressive types share video_ad.html. Any other type
            // yields null, which is rejected only after the WebView setup below.
            val htmlFileName = when (mimeType) {
                "application/x-mpegURL",
                "application/x-mpegurl" -> "video_ad_hls.html"

                "application/dash+xml" -> "video_ad_dash.html"

                "video/3gpp",
                "video/webm",
                "video/x-quicktime",
                "video/mp4" -> "video_ad.html"

                else -> null
            }

            // Every call here is null-safe, so nothing happens if webView is still unset; any
            // exception returns without loading a page or telling the listener.
            try {
                val webSettings = webView?.settings
                webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                // Exposes this activity to page scripts as the "android" object; only
                // @JavascriptInterface methods are callable, and WebView invokes them on its own
                // background thread rather than the main thread.
                webView?.addJavascriptInterface(this, "android")
                webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
                webSettings?.javaScriptEnabled = true
                // Lets the player start playback on load without a tap.
                webSettings?.mediaPlaybackRequiresUserGesture = false
                webSettings?.setSupportZoom(false)
                webSettings?.builtInZoomControls = false
                webSettings?.displayZoomControls = false
                webSettings?.domStorageEnabled = true
                webSettings?.loadsImagesAutomatically = true
                webSettings?.setSupportMultipleWindows(false)
                webSettings?.loadWithOverviewMode = true
                webSettings?.useWideViewPort = true
                webSettings?.javaScriptCanOpenWindowsAutomatically = true
                webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                webSettings?.allowFileAccess = true
                webSettings?.allowContentAccess = true
                webView?.webChromeClient = ConsoleLogChromeClient()
                // The client gets this activity and the raw url, before any placeholder encoding.
                webView?.webViewClient = VideoWebViewClient(this, url)
            } catch (e: Throwable) {
                return
            }

            try {
                if (htmlFileName == null) {
                    // An unsupported type fires error code 200 to the VAST error URLs, tells the
                    // listener and finishes; the return keeps the template code below from running
                    // with a null file name.
                    vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it, 200) }
                    adListener?.onAdError(200, "Invalid Ad Format Error")
                    finish()
                    return
                }

                val assetStream = assets.open(htmlFileName)
                // Turns the priority list into a lookup from entry to position. For example, a
                // list of three types maps them to 0, 1 and 2. The same map ranks both end cards
                // and privacy icons.
                val mimeTypePriority =
                    MimeTypes.resourcePriority.withIndex().associate { it.value to it.index }
                // Index 0 of this sorted list is the end card used by handleClickEndCard, and an
                // empty or null list makes closeAd finish at once.
                endCardList =
                    vastData?.companions?.sortedWith(RankComparator(Ref.ObjectRef<Map<String, Int>>().apply { element = mimeTypePriority }))
                        ?.toMutableList()
                // Only the first icon of this sorted list supplies the privacy image and click
                // target.
                privacyList =
                    vastData?.privacyIcons?.sortedWith(EntryOrderComparator(mimeTypePriority))
                        ?.toMutableList()
                // Stores the network check made at load time. False makes the url path below abort
                // with error 900, and true makes closeAd pass an empty list to onAdClosed.
                videoCached.set(isNetworkAvailable())

                // Placeholders are replaced by plain text substitution: CSS_FILE becomes style.css
                // for portrait and style_rewd.css for any other orientation, and VIDEO_TYPE
                // becomes the MIME type unescaped.
                var html = assetStream.bufferedReader().use { it.readText() }
                html = html.replace(
                    "CSS_FILE",
                    if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) "style.css" else "style_rewd.css"
                )
                    .replace("VIDEO_TYPE", mimeType)

                // When inline image data is set, a data URI is built with the first icon's MIME
                // type, or image/png when there is no icon. Otherwise the first icon's static URL
                // is used, or empty text when there is none. Both forms pass through
                // encodeUrlForPage.
                html = if (privacyImageBase64 != "")
                    html.replace(
                        "PRIVACY_IMG",
                        encodeUrlForPage(
                            "data:" + (privacyList?.getOrNull(0)?.mimeType
                                ?: "image/png") + ";base64," + privacyImageBase64
                        )
                    )
                else
                    html.replace("PRIVACY_IMG", encodeUrlForPage(privacyList?.getOrNull(0)?.staticResourceUrl ?: ""))

                val inputStream = assets.open("omsdk-v1_5_2.js")
                val omsdk = inputStream.bufferedReader().use { it.readText() }
                // The OM SDK script is read from assets and injected into the HTML text, so it is
                // part of the page before it loads.
                html = ScriptInjector.injectScriptContentIntoHtml(omsdk, html)

                // Inline video data wins over the url and skips the videoCached check; only the
                // url branch is escaped, so a url containing a double quote is written with %22.
                html = if (videoBase64 != "")
                    html.replace("URL_PLACEHOLDER", "data:" + mimeType + ";base64," + videoBase64)
                else {
                    if (!videoCached.get()) {
                        adListener?.onAdError(900, "NETWORK ISSUE FAILED TO CACHE Video Ad ")
                        finish()
                        return
                    }
                    html.replace("URL_PLACEHOLDER", encodeUrlForPage(url))
                }
                // The asset base URL makes relative references in the template, such as the
                // stylesheet chosen for CSS_FILE, resolve against the app's assets.
                webView?.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
            }
            catch (e: Throwable) {
                // Any failure while building the page fires error 900, sends the message with the
                // stack frames joined by newlines, and finishes; the inner catch swallows failures
                // of this reporting itself.
                try {
                    vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it, 900) }
                    val stackTrace = e.stackTrace.joinToString("\n")
                    adListener?.onAdError(900, e.message + "\n" + stackTrace)
                    finish()
                } catch (e: Throwable) { }
            }
        }
        // Percent-encodes characters that could end an attribute value, a script string or a tag
        private fun encodeUrlForPage(value: String): String {
            // Example: a"b<c becomes a%22b%3Cc. Every other character, including spaces and %, is
            // copied unchanged.
            val sb = StringBuilder(value.length)
            for (c in value) {
                when (c) {
                    '"' -> sb.append("%22")
                    '\'' -> sb.append("%27")
                    '<' -> sb.append("%3C")
                    '>' -> sb.append("%3E")
                    '\\' -> sb.append("%5C")
                    '`' -> sb.append("%60")
                    '\n' -> sb.append("%0A")
                    '\r' -> sb.append("%0D")
                    else -> sb.append(c)
                }
            }
            return sb.toString()
        }

        @JvmField
        var adListener: VastEventListener? = null

        /**
         * Same as calling the loadVideoAd extension on the given activity.
         */
        fun loadAd(activity: ShowFullScreenVideo, url: String, mimeType: String) = activity.loadVideoAd(url, mimeType)
        /**
         * When non-empty, loadVideoAd embeds the video as a data URI of this value and ignores the
         * url.
         */
        var videoBase64: String = ""
        /**
         * When non-empty, the privacy icon is embedded as a data URI instead of its static URL.
         */
        var privacyImageBase64: String = ""
        var sharedPayload = ""
    }

    /**
     * Assigned in onCreate from the layout; every use is null-safe, so calls made before that do
     * nothing.
     */
    internal var webView: WebView? = null
    var vastData: VastAd? = null
    var privacyList: MutableList<PrivacyIcon>? = null
    var endCardList: MutableList<CompanionAd>? = null

    internal var adSessionConfiguration: AdSessionConfiguration? = null
    internal var adSessionContext: AdSessionContext? = null
    internal var partner: Partner? = null
    internal var adSession: AdSession? = null
    internal var adEvents: AdEvents? = null
    internal var mediaEvents: MediaEvents? = null
    internal var mraidController: MraidBridge? = null
    /**
     * The flags are atomics because JavaScript callbacks write them on the WebView thread while
     * lifecycle methods run on the main thread. paused is set by onPause and openClickThrough,
     * cleared by onResume, and read by onWindowFocusChanged.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Set only by trackStart; it gates privacy and video clicks and stops the 3000 ms check in
     * onCreate from reporting an error.
     */
    internal val started = AtomicBoolean(false)
    /**
     * Set by trackCompleteVideo; afterwards pause, resume, mute, unmute and skip trackers no
     * longer fire.
     */
    private val completed = AtomicBoolean(false)
    /**
     * Set on every skip tap, even after completion.
     */
    internal val skipped = AtomicBoolean(false)
    internal var loadState = AdState.LOADING
    internal val isReady = AtomicBoolean(false)
    internal val videoCached = AtomicBoolean(false)

    // Timestamped tracking events handed to the listener when the ad closes
    @JvmField
    internal var eventLog = arrayListOf<Pair<Long, String>>()



    // Closes the ad, or shows the end card when there is one
    fun closeAd() {
        try {
            // With no end card, the close is immediate: closeLinear trackers fire, the event is
            // logged, the listener is told and the activity finishes.
            if (endCardList == null || endCardList?.size == 0) {
                vastData?.trackingEvents?.events?.let { events ->
                    val closeLinearTrackers = events.filterKeys { it == "closeLinear" }.values.flatten()
                    PixelFirer.fireUrls(closeLinearTrackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "closeLinear"))
                // When videoCached is true, the listener receives a new empty list instead of the
                // recorded events.
                if (videoCached.get()) eventLog = arrayListOf()
                adListener?.onAdClosed(eventLog)
                finish()
            } else {
                // End card path: closing moves to btnClose, whose handler repeats the same close
                // steps when tapped.
                val btnClose = findViewById<ImageView>(R.id.btnClose)!!
                // The bridge wraps the same WebView so handleClickEndCard can fire "open" through
                // it; before this branch runs, mraidController stays null.
                mraidController = webView?.let { MraidBridge(it) }

                btnClose.setOnClickListener {
                    eventLog.add(Pair(System.currentTimeMillis(), "closeLinear"))
                    vastData?.trackingEvents?.events?.let { events ->
                        val closeLinearTrackers =
                            events.filterKeys { it == "closeLinear" }.values.flatten()
                        PixelFirer.fireUrls(closeLinearTrackers)
                    }
                    if (videoCached.get()) eventLog = arrayListOf()
                    adListener?.onAdClosed(eventLog)
                    finish()
                }
                // loadEndCardHtml runs on the main dispatcher because closeAd can be reached from
                // handleClickSkip on the WebView thread.
                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    loadEndCardHtml(btnClose, this@ShowFullScreenVideo)
                }
            }
        } catch(e: Throwable) { }
    }

    // JavaScript interface method to handle click events on the end card
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            // A missing or empty click URL on the first end card makes the tap do nothing, with no
            // tracking.
            val url = endCardList?.getOrNull(0)?.clickThroughUrl ?: ""
            if (url != "") {
                endCardList?.getOrNull(0)?.clickTrackingUrls?.let { PixelFirer.fireUrls(it) }
                eventLog.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                adListener?.onAdClicked()
                openClickThrough(url)
                // Fired after the browser intent is sent; it does nothing if closeAd never created
                // the bridge.
                mraidController?.fire("open")

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    ClickEndCardTask()
                }
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to handle click events on the privacy icon
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            // Taps before trackStart has run are ignored.
            if (started.get()) {
                val linkUrl = privacyList?.getOrNull(0)?.clickThroughUrl ?: ""
                if (linkUrl != "") {
                    eventLog.add(Pair(System.currentTimeMillis(), "clickIcon"))
                    privacyList?.getOrNull(0)?.clickTrackingUrls?.let { PixelFirer.fireUrls(it) }
                    openClickThrough(linkUrl)
                }
            }
        } catch (e: Throwable) { }

    }

    // JavaScript interface method to handle skip button click event
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickSkip() {
        try {
            // skipped is set before the completion check, so it is true even when no skip tracking
            // fires.
            skipped.set(true)
            if (!completed.get()) {
                vastData?.trackingEvents?.events?.let { events ->
                    val trackers = events.filterKeys { it == "skip" }.values.flatten()
                    PixelFirer.fireUrls(trackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "skip"))

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    SkipTask()
                }
            }
            // closeAd runs in every case, so a skip after completion only closes or shows the end
            // card.
            closeAd()
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to handle click events on the video
    @Suppress("unused")
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            // Clicks before playback starts, or with no click URL, are ignored.
            if (started.get()) {
                val linkUrl = vastData?.clickThroughUrl ?: ""
                if (linkUrl != "") {
                    adListener?.onAdClicked()
                    eventLog.add(Pair(System.currentTimeMillis(), "click"))
                    vastData?.clickTrackingUrls?.let { PixelFirer.fireUrls(it) }
                    openClickThrough(linkUrl)

                    val scope = CoroutineScope(Dispatchers.Main)
                    scope.launch {
                        ClickVideoTask()
                    }
                }
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to mute audio
    @Suppress("unused")
    @JavascriptInterface
    fun muteAudio() {
        // Mute taps after completion are neither tracked nor logged.
        if (!completed.get()) {
            try {
                vastData?.trackingEvents?.events?.let { events ->
                    val trackers = events.filterKeys { it == "mute" }.values.flatten()
                    PixelFirer.fireUrls(trackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "mute"))

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    volumeMute(this@ShowFullScreenVideo)
                }
            } catch (e: Throwable) { }
        }
    }

    /**
     * Called when the activity is starting.
     *
     * Reads the ad data, sets up the layout and starts loading
     * the preferred media file into the WebView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // If trackStart has not run within 3000 ms of creation, reports error 901 and
            // finishes; the check runs only once.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!started.get()) {
                    adListener?.onAdError(901, "SLOW_ACTIVITY_RENDER_ERR")
                    finish()
                }
            }, 3000)

            try {
                // Setting VastAd's class loader on the extras lets the Bundle rebuild the custom
                // Parcelable; it must happen before getParcelableExtra.
                intent.extras?.apply {
                    classLoader = VastAd::class.java.classLoader
                }
            } catch (e: Throwable) {
                try {
                    val stackTrace = e.stackTrace.joinToString("\n")
                    adListener?.onAdError(900, e.message + "\n" + stackTrace)
                    finish()
                } catch (e: Throwable) {
                    vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it,900) }
                    val stackTrace = e.stackTrace.joinToString("\n")
                    adListener?.onAdError(900, e.message + "\n" + stackTrace)
                    finish() }
                return
            }

            try {
                // API 33 and later use the typed overload; older versions use the untyped one.
                vastData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra("vast_data", VastAd::class.java)
                else
                    intent.getParcelableExtra("vast_data")
            } catch (e: Throwable) {
                try {
                    val stackTrace = e.stackTrace.joinToString("\n")
                    adListener?.onAdError(900, e.message + "\n" + stackTrace)
                    finish()
                } catch (e: Throwable) {
                    vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it,900) }
                    val stackTrace = e.stackTrace.joinToString("\n")
                    adListener?.onAdError(900, e.message + "\n" + stackTrace)
                    finish() }
                return
            }

            // The ORIENTATION extra maps 1 to portrait and 2 to sensor landscape; a missing or any
            // other value gives portrait, which also selects style.css in loadVideoAd.
            val orientation = intent.getIntExtra("ORIENTATION", 0)
            requestedOrientation = when (orientation) {
                1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // The layout must be set before webView is looked up, and webView must be set before
            // loadVideoAd configures it.
            setContentView(R.layout.activity_ad)
            hideSystemUi()
            webView = findViewById(R.id.webView)

            val scope = CoroutineScope(Dispatchers.Main)
            // Sorts ascending by the mapped priority of each file, then by bitrate, and takes the
            // first. For example, two files with equal priority at bitrates 800 and 2000 give the
            // 800 one. A null or empty list yields null.
            val finalFile = vastData?.trackingEvents?.mediaFiles
                ?.sortedWith(
                    compareBy(
                        PriorityIndexMapper(MimeTypes.mediaFilePriority.withIndex().associate { it.value to it.index }),
                        MediaFile::bitrate
                    )
                )
                ?.firstOrNull()
            // With no media file, toString on null gives the text "null".
            val finalUrl = finalFile?.url.toString()


            scope.launch {
               // The chosen URL and its MIME type, or an empty type when there is no file, are
               // handed to OmidSessionStarter on the main dispatcher.
               OmidSessionStarter(this@ShowFullScreenVideo, finalUrl, finalFile?.mimeType ?: "").start()
            }
        } catch (e: Throwable) {
            vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it,900) }
            val stackTrace = e.stackTrace.joinToString("\n")
            adListener?.onAdError(900, e.message + "\n" + stackTrace)
            finish()
        } }

    /**
     * Called when activity is being destroyed.
     */
    override fun onDestroy() {
        // The launch only queues finishAdSession on the main dispatcher, so it runs after this
        // method returns and the WebView below is torn down.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            finishAdSession(this@ShowFullScreenVideo)
        }
        try {
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.stopLoading()
            webView?.onPause()
            webView?.clearHistory()
            webView?.clearCache(true)
            (webView as? ViewGroup)?.removeAllViews()
            webView?.destroy()
            super.onDestroy()
        } catch (e: Throwable) { }
    }

    override fun onPause() {
        try {
            // paused is set before anything else, so a later focus loss does not call this method
            // again.
            paused.set(true)
            if (!completed.get()) {
                vastData?.trackingEvents?.events?.let { events ->
                    val trackers = events.filterKeys { it == "pause" }.values.flatten()
                    PixelFirer.fireUrls(trackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "pause"))

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    pauseMediaEvents(this@ShowFullScreenVideo)
                }
                // Sets a global variable in the page so its countdown halts while the activity is
                // paused.
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
            super.onPause()
            webView?.onPause()
        } catch (e: Throwable) { }
    }

    override fun onResume() {
        try {
            // Runs on every resume before completion, including the first one after onCreate, so
            // resume trackers also fire at launch.
            paused.set(false)
            if (!completed.get() ) {
                vastData?.trackingEvents?.events?.let { events ->
                    val trackers = events.filterKeys { it == "resume" }.values.flatten()
                    PixelFirer.fireUrls(trackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "resume"))

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    resumeMediaEvents(this@ShowFullScreenVideo)
                }
                // Lets the page's countdown continue.
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            webView?.onResume()
            super.onResume()
        } catch (e: Throwable) { }
    }

    @Suppress("EmptyMethod")
    override fun onBackPressed() {
        // No-op: the back button does not close the ad
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // On focus loss, the pause path runs only if onPause or openClickThrough has not already
        // set paused; on regaining focus, the resume path runs only if paused is set. The system
        // bars are hidden again after every change.
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            if (!paused.get()) {
                this.onPause()
            }
        } else if (paused.get()) {
            this.onResume()
        }
        hideSystemUi()
    }

    // JavaScript interface method to track video completion
    @Suppress("unused")
    @JavascriptInterface
    fun trackCompleteVideo() {
        try {
            // Set first so that later pause, resume, mute, unmute and skip calls stop firing
            // trackers.
            completed.set(true)
            vastData?.trackingEvents?.events?.let { events ->
                val trackers = events.filterKeys { it == "complete" }.values.flatten()
                PixelFirer.fireUrls(trackers)
            }
            eventLog.add(Pair(System.currentTimeMillis(), "complete"))
            adListener?.onAdCompleted()

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                completeMediaEvents(this@ShowFullScreenVideo)
            }
        } catch (e: Throwable) { }

    }

    // JavaScript interface method to track first quartile completion
    @Suppress("unused")
    @JavascriptInterface
    fun trackFirstQuartile() {
        try {
            // At the first quartile, the listener gets onAdStarted; trackStart reports
            // onAdDisplayed instead.
            adListener?.onAdStarted()
            vastData?.trackingEvents?.events?.let { events ->
                val trackers = events.filterKeys { it == "firstQuartile" }.values.flatten()
                PixelFirer.fireUrls(trackers)
            }
            eventLog.add(Pair(System.currentTimeMillis(), "firstQuartile"))

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                firstQuartileMediaEvents(this@ShowFullScreenVideo)
            }
        } catch (e: Throwable) { }

    }

    // JavaScript interface method to track impression
    @Suppress("unused")
    @JavascriptInterface
    fun trackImpression() {
        try {
            adListener?.onAdImpression()
            // Impression URLs go through fireImpressions rather than fireUrls, and the event is
            // logged as "impressions".
            vastData?.let { PixelFirer.fireImpressions(it.impressionUrls) }
            eventLog.add(Pair(System.currentTimeMillis(), "impressions"))

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                ImpressionTask()
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to track midpoint completion
    @Suppress("unused")
    @JavascriptInterface
    fun trackMidPoint() {
        try {
            // The listener is told before the midpoint trackers fire.
            adListener?.onAdMidpoint()
            vastData?.trackingEvents?.events?.let { events ->
                val trackers = events.filterKeys { it == "midpoint" }.values.flatten()
                PixelFirer.fireUrls(trackers)
            }
            eventLog.add(Pair(System.currentTimeMillis(), "midpoint"))

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                MidpointTask()
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to track the start of the ad
    @Suppress("unused")
    @JavascriptInterface
    fun trackStart(dur: Double) {
        try {
            // started is set after onAdDisplayed; it enables clicks and satisfies the check in
            // onCreate. dur is passed unchanged to StartTask.
            adListener?.onAdDisplayed()
            started.set(true)
            eventLog.add(Pair(System.currentTimeMillis(), "start"))
            vastData?.trackingEvents?.events?.let { events ->
                val trackers = events.filterKeys { it == "start" }.values.flatten()
                PixelFirer.fireUrls(trackers)
            }

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                StartTask(dur)
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to track third quartile completion
    @Suppress("unused")
    @JavascriptInterface
    fun trackThirdQuartile() {
        try {
            // The listener is told before the thirdQuartile trackers fire.
            adListener?.onAdThirdQuartile()
            vastData?.trackingEvents?.events?.let { events ->
                val trackers = events.filterKeys { it == "thirdQuartile" }.values.flatten()
                PixelFirer.fireUrls(trackers)
            }
            eventLog.add(Pair(System.currentTimeMillis(), "thirdQuartile"))

            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                ThirdQuartileTask()
            }
        } catch (e: Throwable) { }
    }

    // JavaScript interface method to unmute audio
    @Suppress("unused")
    @JavascriptInterface
    fun unMuteAudio() {
        // Fires the trackers stored under "unmute" but logs the event as "unMute".
        if (!completed.get()) {
            try {
                vastData?.trackingEvents?.events?.let { events ->
                    val trackers = events.filterKeys { it == "unmute" }.values.flatten()
                    PixelFirer.fireUrls(trackers)
                }
                eventLog.add(Pair(System.currentTimeMillis(), "unMute"))

                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    UnmuteTask()
                }
            } catch (e: Throwable) { }
        }
    }

    // Function to open a link in the default browser
    fun openClickThrough(url: String) {
        // Marks paused before leaving, so onWindowFocusChanged does not call onPause when the
        // browser takes focus, but calls onResume when focus returns.
        paused.set(true)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            // Exceptions from startActivity, such as no app handling the URL, are swallowed, and
            // paused stays true.
            startActivity(intent)
        } catch (e: Throwable) { }
    }

    /**
     * Hides the system bars; called again on focus changes.
     */
    fun hideSystemUi() {
        try {
            // API 30 and later hide the bars through the insets controller and let a swipe show
            // them briefly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                val controller = window.insetsController
                controller?.apply {
                    hide(WindowInsets.Type.systemBars())
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Older versions use the legacy flags, and immersive sticky mode re-hides the bars
                // after a swipe.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }


        } catch (e: Throwable) { }
    }
}
