/*
 * Loads a VAST video, plays it in a WebView and reports progress to the listener, the VAST
 * trackers and an Open Measurement session. load fetches and parses the VAST on the main-thread
 * scope, picks one media file and can cache it first. play then builds the WebView from the
 * video_ad.html template with the OM script injected. The page's JavaScript calls back through
 * JsBridge at each playback milestone, and each call fires the matching VAST URLs and queues an OM
 * task on scope. destroy finishes the session and then cancels scope, which stops any queued
 * tasks.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tech.jalvalor.cracklertbsdk.core.domain.extension.VideoCacheChecker
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener
import tech.jalvalor.cracklertbsdk.network.NetworkClient
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.MimeTypes
import tech.jalvalor.cracklertbsdk.vast.PixelFirer
import tech.jalvalor.cracklertbsdk.vast.PriorityIndexMapper
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.viewability.ViewabilityPoller

/** Plays a VAST video inline: fetches the VAST at the url, plays its best mp4/webm file and fires its trackers. */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class CrackleRtbMrecVideo(context: Context) : FrameLayout(context) {
    @JvmField
    var listener: CrackleRtbMrecListener? = null
    var vastAd: VastAd? = null
    var videoUrl = ""
    var contentUrl = ""
    var webView: WebView? = null
    var partner: Partner? = null
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null
    /**
     * The Main dispatcher keeps view and OM work from bridge callbacks on the UI thread;
     * SupervisorJob keeps one failed task from cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Set on completion; any skip after that is ignored.
     */
    private var completed = false

    fun setListener(listener: CrackleRtbMrecListener) {
        this.listener = listener
    }

    /** [cache] downloads the video file first and plays it from the device. */
    fun load(url: String, cache: Boolean) {
        scope.launch {
            // Any fetch or parse failure becomes null and ends in the media-file error below.
            val vast = runCatching { NetworkClient.fetch(url)?.parseVastAd() }.getOrNull()
            // Keeps only playable mime types, orders them by the PriorityIndexMapper value built
            // from each entry's position in MimeTypes.mediaFilePriority and then by lower bitrate,
            // and takes the first. Example: two files of equal priority at bitrates 500 and 1200
            // give the 500 one.
            val file = vast?.trackingEvents?.mediaFiles
                ?.filter { it.mimeType in playable }
                ?.sortedWith(compareBy(PriorityIndexMapper(MimeTypes.mediaFilePriority.withIndex().associate { it.value to it.index }), MediaFile::bitrate))
                ?.firstOrNull()
            if (file == null) {
                // Error trackers get code 401 when no playable file exists.
                vast?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it, 401) }
                listener?.onAdLoadFailed(AdError(401, "Media File Absent Error"))
                return@launch
            }
            vastAd = vast
            // videoUrl keeps the remote address as the cache key; contentUrl is what the page
            // plays.
            videoUrl = file.url
            contentUrl = file.url
            if (cache) {
                cacheVideo()
                // When the cache map holds no file for the URL, contentUrl stays remote and
                // playback streams.
                VideoCacheChecker.files[videoUrl]?.let { contentUrl = Uri.fromFile(it).toString() }
            }
            play(file.mimeType)
        }
    }

    private fun play(mimeType: String) {
        val view = WebView(context).also { webView = it }
        view.settings.javaScriptEnabled = true
        // Lets the page start playback without a tap.
        view.settings.mediaPlaybackRequiresUserGesture = false
        view.settings.allowFileAccess = true
        // Exposes JsBridge to the page's JavaScript as the object named android.
        view.addJavascriptInterface(JsBridge(), "android")
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(v: WebView?, url: String?) {
                // Starts playback once the page has loaded; this runs on every page finish.
                view.evaluateJavascript("beginVideo(-1, false); countdownPaused = false;", null)
            }
        }
        // Fills the template's placeholders; without a privacy icon its slot is left empty.
        val html = context.assets.open("video_ad.html").bufferedReader().use { it.readText() }
            .replace("CSS_FILE", "style.css")
            .replace("VIDEO_TYPE", mimeType)
            .replace("PRIVACY_IMG", vastAd?.privacyIcons?.firstOrNull()?.staticResourceUrl ?: "")
            .replace("URL_PLACEHOLDER", contentUrl)
        val omsdk = context.assets.open("omsdk-v1_5_2.js").bufferedReader().use { it.readText() }
        view.loadDataWithBaseURL("file:///android_asset/", ScriptInjector.injectScriptContentIntoHtml(omsdk, html), "text/html", "UTF-8", null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // OM session setup runs on scope after the view is attached.
        scope.launch { InitAdSessionTask(this@CrackleRtbMrecVideo, "").run() }
        ViewabilityPoller(view, MrecViewabilityObserver(this), 1000L).start()
        // Reported as loaded as soon as the WebView is attached, before the page finishes loading.
        listener?.onAdLoaded()
    }

    /**
     * Does nothing until both the configuration and the context are set. It registers the WebView
     * so OM measures it and creates the event objects that the bridge tasks use.
     */
    fun startSession(contentUrl: String, sessionData: String) {
        val config = adSessionConfiguration ?: return
        val sessionContext = adSessionContext ?: return
        adSession = AdSession.createAdSession(config, sessionContext).also {
            it.registerAdView(webView)
            adEvents = AdEvents.createAdEvents(it)
            mediaEvents = MediaEvents.createMediaEvents(it)
            it.start()
        }
    }

    /**
     * Runs on IO. A failed download is swallowed and leaves no map entry, so playback streams
     * instead.
     */
    suspend fun cacheVideo() = withContext(Dispatchers.IO) {
        if (VideoCacheChecker.isCached(videoUrl)) return@withContext
        runCatching {
            val file = File(context.cacheDir, "crackle_video_${videoUrl.hashCode()}")
            java.net.URL(videoUrl).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            VideoCacheChecker.files[videoUrl] = file
        }
    }

    fun releaseResources() {
        webView?.let {
            removeView(it)
            it.destroy()
        }
        // Cleared so that a second call does nothing.
        webView = null
    }

    fun destroy() {
        // Uses a separate scope because scope is cancelled here and would otherwise cut off the
        // finishing task.
        CoroutineScope(Dispatchers.Main).launch {
            FinishSessionTask(this@CrackleRtbMrecVideo).run()
            scope.cancel()
        }
    }

    private fun fire(event: String) {
        // Event names that have no tracker list fire nothing.
        vastAd?.trackingEvents?.events?.get(event)?.let { PixelFirer.fireUrls(it) }
    }

    /**
     * These methods run on a WebView background thread, so UI and OM work is launched on scope.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun trackStart(duration: Double) {
            fire("start")
            scope.launch { StartMediaTask(this@CrackleRtbMrecVideo, duration).run() }
        }

        @JavascriptInterface
        fun trackImpression() {
            // Impression URLs, the listener and the OM impression are all driven by the page's
            // call.
            vastAd?.let { PixelFirer.fireImpressions(it.impressionUrls) }
            listener?.onAdImpression()
            scope.launch { ImpressionTask(this@CrackleRtbMrecVideo).run() }
        }

        @JavascriptInterface
        fun trackFirstQuartile() {
            fire("firstQuartile")
            scope.launch { FirstQuartileTask(this@CrackleRtbMrecVideo).run() }
        }

        @JavascriptInterface
        fun trackMidPoint() {
            fire("midpoint")
            scope.launch { MidpointTask(this@CrackleRtbMrecVideo).run() }
        }

        @JavascriptInterface
        fun trackThirdQuartile() {
            fire("thirdQuartile")
            scope.launch { runCatching { mediaEvents?.thirdQuartile() } }
        }

        @JavascriptInterface
        fun trackCompleteVideo() {
            completed = true
            fire("complete")
            scope.launch { CompleteMediaTask(this@CrackleRtbMrecVideo).run() }
        }

        @JavascriptInterface
        fun muteAudio() {
            fire("mute")
            // Volume 0 for mute; unMuteAudio reports full volume 1.
            scope.launch { runCatching { mediaEvents?.volumeChange(0f) } }
        }

        @JavascriptInterface
        fun unMuteAudio() {
            fire("unmute")
            scope.launch { runCatching { mediaEvents?.volumeChange(1f) } }
        }

        @JavascriptInterface
        fun handleClickVideo() {
            // Without a click-through URL the click is dropped, its trackers included.
            val url = vastAd?.clickThroughUrl ?: return
            vastAd?.clickTrackingUrls?.let { PixelFirer.fireUrls(it) }
            listener?.onAdClicked()
            scope.launch {
                AdClickTask(this@CrackleRtbMrecVideo).run()
                // NEW_TASK is needed because the view's context need not be an Activity.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
        }

        @JavascriptInterface
        fun handleClickSkip() {
            if (completed) return
            fire("skip")
            scope.launch { SkippedTask(this@CrackleRtbMrecVideo).run() }
        }

        @JavascriptInterface
        fun handleClickPrivacyIcon() {
            val icon = vastAd?.privacyIcons?.firstOrNull() ?: return
            // Trackers fire even when the icon has no click-through URL.
            PixelFirer.fireUrls(icon.clickTrackingUrls)
            val url = icon.clickThroughUrl ?: return
            scope.launch {
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
        }
    }

    private companion object {
        val playable = setOf("video/mp4", "video/webm", "video/3gpp", "video/x-quicktime")
    }
}
