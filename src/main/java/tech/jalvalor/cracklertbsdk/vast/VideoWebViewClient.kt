/*
 * Drives the page lifecycle of a full-screen video WebView for a ShowFullScreenVideo, reading and
 * updating that video's shared fields. Before the skipped flag is set, a finished page starts
 * playback through JavaScript, then on the main thread replaces the OMID ad session and starts a
 * viewability poller. Once skipped is set, a finished page marks the ad ready and fires
 * creativeView pixels and MRAID ready events. Links open externally only after skip, and click
 * tracking also waits for isReady. Main-frame network errors fire error pixels only before
 * playback starts, and they always finish the video.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import com.iab.omid.library.crackletech.adsession.media.Position
import com.iab.omid.library.crackletech.adsession.media.VastProperties

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.cracklertbsdk.core.domain.banner.AdState
import tech.jalvalor.cracklertbsdk.viewability.ViewabilityPoller

/**
 * url is the page address that unpauses the countdown when it finishes loading; video is the
 * screen whose state every callback reads and changes.
 */
class VideoWebViewClient(private val video: ShowFullScreenVideo, private val url: String?): WebViewClient(){
    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            if (!this.video.skipped.get()) {
                val trackingEvents = this.video.vastData?.trackingEvents
                // The skip offset defaults to 5.0 when absent: null gives the script call
                // beginVideo(5.0, true), and 3.0 gives beginVideo(3.0, true); the same value feeds
                // the OMID skippable properties below.
                val skipAt = trackingEvents?.skipOffset ?: 5.0

                this.video.webView?.evaluateJavascript("beginVideo($skipAt, true)", null)
                // Here url is the callback parameter and this.url is the constructor value, so
                // only the page loaded from the constructor URL clears countdownPaused and other
                // finished pages leave it untouched.
                if (url == this.url) {
                    this.video.webView?.evaluateJavascript("countdownPaused = false;", null)
                }

                // Create the ad session once the video begins
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // Every failure in this block is swallowed, including a null webView when
                        // the poller is built, so the poller may not start and nothing is
                        // reported.
                        if (Omid.isActive()) {
                            var partner = this@VideoWebViewClient.video.partner
                            if (partner != null) {
                                // A repeated page finish would otherwise leave an earlier session
                                // running, so that session is finished and dropped before a new
                                // one is built from the video's stored configuration and context.
                                if (this@VideoWebViewClient.video.adSession != null) {
                                    this@VideoWebViewClient.video.adSession?.finish()
                                    this@VideoWebViewClient.video.adSession = null
                                }
                                this@VideoWebViewClient.video.adSession =
                                    AdSession.createAdSession(
                                        this@VideoWebViewClient.video.adSessionConfiguration,
                                        this@VideoWebViewClient.video.adSessionContext
                                    )
                                // Register ad view with Ad session before starting it
                                this@VideoWebViewClient.video.adSession?.registerAdView(
                                    this@VideoWebViewClient.video.webView
                                )
                                // Both event publishers come from the new session before start is
                                // called, and loaded is sent only after start.
                                this@VideoWebViewClient.video.adEvents =
                                    AdEvents.createAdEvents(this@VideoWebViewClient.video.adSession)
                                this@VideoWebViewClient.video.mediaEvents =
                                    MediaEvents.createMediaEvents(this@VideoWebViewClient.video.adSession)
                                // Start this Ad session
                                this@VideoWebViewClient.video.adSession?.start()

                                //Properties for Video
                                val vastProperties =
                                    VastProperties.createVastPropertiesForSkippableMedia(
                                        skipAt.toFloat(), false, Position.STANDALONE
                                    )
                                // Reports the skip point as a float, autoplay as false and a
                                // standalone position; skipAt 5.0 becomes 5.0f.
                                this@VideoWebViewClient.video.adEvents?.loaded(vastProperties)
                            }
                        }
                        
                        // Start viewability tracking
                        ViewabilityPoller(
                            this@VideoWebViewClient.video.webView!!,
                            ViewabilityTracker(this@VideoWebViewClient.video)
                           
                            , intervalMillis = 2000L
                        ).start()
                    } catch (_: Throwable) {
                        // Silently ignore
                    }
                }


            } else {
                // With skipped set, a finished page marks the ad ready and fires creativeView
                // pixels for both the VAST tracking events and the first end card.
                this.video.isReady.set(true)
                val events = this.video.vastData?.trackingEvents?.events
                if (events != null) {
                    // Keeps only entries keyed creativeView and flattens their URL lists;
                    // {creativeView=[a, b], start=[c]} gives [a, b].
                    val creativeViewEvents =
                        events.filter { it.key == "creativeView" }.flatMap { it.value }
                    PixelFirer.fireUrls(creativeViewEvents)
                }
                this.video.eventLog.add(Pair(System.currentTimeMillis(), "creativeView"))
                // Only the first end card is used, and a null or empty list skips its pixels.
                val endCardEvents = this.video.endCardList?.getOrNull(0)?.trackingEvents
                if (endCardEvents != null) {
                    val creativeViewEndCard =
                        endCardEvents.filter { it.key == "creativeView" }.flatMap { it.value }
                    PixelFirer.fireUrls(creativeViewEndCard)
                }
                // The MRAID ready event and then the state change event carry the state just set
                // to DEFAULT.
                this.video.loadState = AdState.DEFAULT
                this.video.mraidController?.fire("fireMraidReadyEvent")
                this.video.mraidController?.fire("fireMraidStateChangeEvent?newAdState=${this.video.loadState}")
            }

        } catch (e: Throwable) {

            // Only errors before skip reach the listener, with code 900 and the message followed
            // by the newline-joined stack trace; finish runs in both cases.
            if(!this.video.skipped.get()){
                val stackTrace = e.stackTrace.joinToString("\n")
                ShowFullScreenVideo.adListener?.onAdError(900,"${e.message}\n$stackTrace")
            }
            this.video.finish()
        }finally {
            // The default handler still runs after success, failure or finish.
            super.onPageFinished(view, url)

        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        try {
            // Handling is split by API level: this overload acts only on M and above, while the
            // older overload below acts only below M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only main-frame connect, host lookup or timeout failures end the ad; any other
                // error, or any subresource failure, falls through to the default handling.
                if (error != null && request?.isForMainFrame == true && (error.errorCode == ERROR_CONNECT || error.errorCode == ERROR_HOST_LOOKUP || error.errorCode == ERROR_TIMEOUT)
                ) // Connection, host lookup or timeout error
                {
                    // Error pixels and the listener call happen only if playback has not started;
                    // a main-frame network error always finishes.
                    if(!this.video.started.get()){
                        // Error pixels get code 900, while the listener receives the WebView error
                        // code.
                        this.video.vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it,900) }
                        ShowFullScreenVideo.adListener?.onAdError(error.errorCode,"Network Error")
                    }
                    this.video.finish()
                    // Returning here skips the default handler for errors already acted on.
                    return
                }
                super.onReceivedError(view, request, error)
            }
        } catch (_: Throwable) {
        }
    }
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Destroying the view and returning true tells WebView the app handled the lost renderer,
        // so the app process keeps running; the video is not finished here.
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // After skip, each navigation goes to an external viewer, and returning true keeps the
        // WebView from loading it; before skip, the default decision applies.
        return if (this.video.skipped.get()) {
            val newUrl = Uri.parse(url)
            if (newUrl != null) {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(url)
                try {
                    // If no activity can handle the intent, the exception is ignored and the MRAID
                    // open event is not fired.
                    this.video.startActivity(browserIntent)
                    this.video.mraidController?.fire("open")
                } catch (_: ActivityNotFoundException) {
                }
            }
            // Click tracking, the click log entry and the listener call need isReady, which only
            // the skipped branch of onPageFinished sets.
            if (this.video.isReady.get()) {
                val endCard = this.video.endCardList?.getOrNull(0)
                if (endCard != null) {
                    PixelFirer.fireUrls(endCard.clickTrackingUrls)
                }
                this.video.eventLog.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                ShowFullScreenVideo.adListener?.onAdClicked()
                // The OMID click interaction is sent on the main thread, and any error there is
                // dropped.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        this@VideoWebViewClient.video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
                    } catch (e: Throwable) {
                        // Silently ignore
                    }
                }

            }
            true

        } else {
            super.shouldOverrideUrlLoading(view, url)

        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String
    ) {
        try {
            // Runs only below API level M; newer levels use the request-based overload above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Without a request object this overload cannot tell main-frame from subresource
                // failures, so any connect, host lookup or timeout error ends the ad.
                if (errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) // Connection, host lookup or timeout error
                {
                    // As above, pixels and the listener call happen only before playback starts,
                    // while finish always runs.
                    if(!this.video.started.get()){
                        this.video.vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it,900) }
                        ShowFullScreenVideo.adListener?.onAdError(errorCode,"Network Error")
                    }
                    this.video.finish()
                } else super.onReceivedError(view, errorCode, description, failingUrl)
            }

        } catch (_: Throwable) {
        }
    }

}
