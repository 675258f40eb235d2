/*
 * Runs the RTB ads against one local HTTP server, which records every request as its URI and body
 * in hits and answers /bid with bidJson. Full-screen tests load VAST or HTML markup and show the
 * ad. They then rebuild the ShowFullScreenVideo activity from the started intent and call the
 * player's track methods as its page script would. Finally they compare the listener events, the
 * tracking pixels that reached the server and, in one test, the OMID session's events. Banner
 * tests point CrackleRtbSdk.bidUrl at the server and follow the load from the bid request to the
 * impression pixel.
 */
package tech.jalvalor.cracklertbsdk

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.crackletech.Omid
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.VastEventListener

/** The RTB ads against a bid and tracking server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class RtbAdsTest {
    /**
     * Copy-on-write lists, since the server thread and SDK callbacks append while the test thread
     * reads.
     */
    private val hits = CopyOnWriteArrayList<String>()
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Read on each /bid request, so a test may change it between loads.
     */
    private var bidJson = ""
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // trim drops the trailing space of a request with no body, so a pixel hit is logged as
            // just its URI, such as /impression or /error?code=401.
            hits += "${exchange.requestURI} $body".trim()
            val answer = if (exchange.requestURI.path == "/bid") bidJson.toByteArray() else ByteArray(0)
            // A length of -1 tells HttpServer to send no body; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Idles the main looper before each check and fails after 8 s, listing events and hits to show
     * how far the flow got.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events $events, hits $hits" }
            Thread.sleep(10)
        }
    }

    /**
     * Builds an inline VAST 4.0 ad: a 20 s linear creative skippable after 5 s, error and
     * impression URLs on the server, one tracking URL per event from start to complete, and the
     * given MediaFile, Icon and Companion elements. The error URL keeps the [ERRORCODE] macro for
     * the SDK to fill.
     */
    private fun vast(mediaFiles: String, icons: String = "", companions: String = "") = """<?xml version="1.0"?>
        <VAST version="4.0"><Ad id="1"><InLine>
        <Error>$base/error?code=[ERRORCODE]</Error><Impression>$base/impression</Impression>
        <Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:20</Duration><TrackingEvents>
        ${listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete").joinToString("") { "<Tracking event=\"$it\">$base/$it</Tracking>" }}
        </TrackingEvents><MediaFiles>$mediaFiles</MediaFiles><Icons>$icons</Icons></Linear></Creative>
        <Creative><CompanionAds>$companions</CompanionAds></Creative></Creatives>
        </InLine></Ad></VAST>"""

    private fun startedPlayer(): ShowFullScreenVideo {
        waitFor("player start") { shadowOf(activity).peekNextStartedActivity() != null }
        // The intent crosses to the player as Android sends it, through a Parcel
        val parcel = Parcel.obtain()
        // The Parcel is rewound to position 0 after writing so that createFromParcel reads from
        // the start, and it is recycled once the intent has been copied out.
        shadowOf(activity).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val player = Robolectric.buildActivity(ShowFullScreenVideo::class.java, Intent.CREATOR.createFromParcel(parcel)).setup().get()
        parcel.recycle()
        return player
    }

    /**
     * One object serves both listener interfaces, so the interstitial and rewarded tests share one
     * log; a reward is logged with CrackleReward's toString.
     */
    private val fullScreenListener = object : CrackleRtbRewardedAdListener, tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener {
        override fun onAdLoadSucceeded(adData: AdDataFullScreen) { events += "loaded" }
        override fun onAdLoadFailed(error: AdError) { events += "failed ${error.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailedToDisplay(errMsg: String) { events += "failed to display $errMsg" }
        override fun onUserRewarded(rwd: CrackleReward) { events += "rewarded $rwd" }
    }

    @Test
    fun vastInterstitialPlaysAndFiresItsPixels() {
        // Only this test activates OMID, and only it reads the player's adSession at the end.
        Omid.activate(activity)
        val ad = CrackleRtbInterstitialAd()
        ad.setListener(fullScreenListener)
        ad.load(activity, vast("""<MediaFile type="video/mp4" bitrate="800">$base/video.mp4</MediaFile>"""))
        waitFor("load") { "loaded" in events }

        ad.show(activity)
        val player = startedPlayer()
        // The page is in place once the WebView has had loadDataWithBaseURL called, and its HTML
        // embeds the media file URL.
        waitFor("page") { shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("$base/video.mp4"))

        val page = player.findViewById<WebView>(R.id.webView)!!
        // The test finishes the page load by hand; after it and an idle, adSession is expected to
        // be set.
        page.webViewClient.onPageFinished(page, null)
        shadowOf(Looper.getMainLooper()).idle()
        val session = player.adSession!!

        val playerEvents = CopyOnWriteArrayList<String>()
        val handler = ShowFullScreenVideo.adListener!!
        // Wraps the player's static listener in a Proxy that logs each method name and forwards
        // the call; args is null for methods without parameters, hence the empty array.
        ShowFullScreenVideo.adListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VastEventListener::class.java)) { _, method, args ->
            playerEvents += method.name
            method.invoke(handler, *(args ?: emptyArray()))
        } as VastEventListener
        // What the page's script calls as the video plays to its end
        player.trackStart(20.0)
        player.trackImpression()
        player.trackFirstQuartile()
        player.trackMidPoint()
        player.trackThirdQuartile()
        player.trackCompleteVideo()
        player.handleClickSkip()

        // One pixel per tracked step above, each logged as a bare path since the requests carry no
        // body.
        val pixels = listOf("/start", "/impression", "/firstQuartile", "/midpoint", "/thirdQuartile", "/complete")
        waitFor("pixels") { hits.containsAll(pixels) }
        // No listener call for the first quartile appears in the expected list, though its pixel
        // is required above.
        assertEquals(
            listOf("onAdDisplayed", "onAdImpression", "onAdStarted", "onAdMidpoint", "onAdThirdQuartile", "onAdCompleted", "onAdClosed"),
            playerEvents
        )
        // The app listener sees only four events; the quartile progress reaches only the player's
        // listener.
        assertEquals(listOf("loaded", "displayed", "impression", "dismissed"), events)
        assertTrue(player.isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        // The session's events are read after an idle; skipoffset 00:00:05 shows up as
        // skipOffset=5.0, and trackStart(20.0) as duration=20.0 with volume 1.0.
        assertEquals(
            listOf("start", "loaded skippable=true skipOffset=5.0", "media start duration=20.0 volume=1.0", "impression",
                "firstQuartile", "midpoint", "thirdQuartile", "complete"),
            session.events
        )
    }

    @Test
    fun vastWithoutMediaFailsWith401AndFiresTheErrorPixel() {
        val ad = CrackleRtbInterstitialAd()
        ad.setListener(fullScreenListener)
        ad.load(activity, vast(""))
        // With no MediaFile the load fails with code 401, and the [ERRORCODE] macro is filled with
        // that code, giving /error?code=401.
        waitFor("error pixel") { "/error?code=401" in hits }
        assertEquals(listOf("failed 401"), events)
    }

    @Test
    fun vastRewardedRewardsOnCompletionOnly() {
        val mp4 = """<MediaFile type="video/mp4" bitrate="800">$base/video.mp4</MediaFile>"""
        // The first ad is skipped after it starts, and the second plays to the end; only the
        // second is expected to reward.
        val skipped = CrackleRtbRewardedAd()
        skipped.setListener(fullScreenListener)
        skipped.load(activity, vast(mp4))
        waitFor("load") { "loaded" in events }
        skipped.show(activity)
        val closeLog = CopyOnWriteArrayList<String>()
        startedPlayer().apply {
            trackStart(20.0)
            // Offline, the player hands its event log to the listener on close
            videoCached.set(false)
            val handler = ShowFullScreenVideo.adListener!!
            ShowFullScreenVideo.adListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VastEventListener::class.java)) { _, method, args ->
                if (method.name == "onAdClosed") (args[0] as List<*>).forEach { closeLog += (it as Pair<*, *>).second.toString() }
                method.invoke(handler, *(args ?: emptyArray()))
            } as VastEventListener
            handleClickSkip()
        }
        assertEquals(listOf("resume", "start", "skip", "closeLinear"), closeLog)
        val completed = CrackleRtbRewardedAd()
        completed.setListener(fullScreenListener)
        completed.load(activity, vast(mp4))
        // Counting loaded events waits for the second load, since the first one is already in the
        // log.
        waitFor("load") { events.count { it == "loaded" } == 2 }
        completed.show(activity)
        startedPlayer().apply {
            trackStart(20.0)
            trackCompleteVideo()
            handleClickSkip()
        }
        // The reward comes only in the completed run, between displayed and dismissed, and carries
        // CrackleReward(1, "").
        assertEquals(listOf("loaded", "displayed", "dismissed", "loaded", "displayed", "rewarded ${CrackleReward(1, "")}", "dismissed"), events)
    }

    @Test
    fun endCardAndPrivacyIconClicksFollowTheShownOnes() {
        // Icons and companions each come as a GIF and a PNG with their own click-through and
        // tracking URLs, so the opened link and the pixel hit show which one was chosen.
        val resource = { kind: String, type: String -> "<StaticResource creativeType=\"$type\">$base/$kind.img</StaticResource>" }
        val ad = CrackleRtbInterstitialAd()
        ad.setListener(fullScreenListener)
        ad.load(activity, vast(
            """<MediaFile type="video/mp4" bitrate="800">$base/video.mp4</MediaFile>""",
            icons = listOf("gif", "png").joinToString("") {
                "<Icon>${resource("icon-$it", "image/$it")}<IconClicks><IconClickThrough>$base/icon-$it-link</IconClickThrough>" +
                    "<IconClickTracking>$base/icon-$it-track</IconClickTracking></IconClicks></Icon>"
            },
            companions = listOf("gif", "png").joinToString("") {
                "<Companion>${resource("card-$it", "image/$it")}<CompanionClickThrough>$base/card-$it-link</CompanionClickThrough>" +
                    "<CompanionClickTracking>$base/card-$it-track</CompanionClickTracking></Companion>"
            }
        ))
        waitFor("load") { "loaded" in events }
        ad.show(activity)
        val player = startedPlayer()
        player.trackStart(20.0)
        // PNG ranks before GIF, so the PNG card and icon are the ones shown
        player.handleClickEndCard()
        // The end-card click starts an activity whose data is the chosen card's click-through URL.
        assertEquals("$base/card-png-link", shadowOf(player).nextStartedActivity.dataString)
        player.handleClickPrivacyIcon()
        assertEquals("$base/icon-png-link", shadowOf(player).nextStartedActivity.dataString)
        // The tracking pixels of the clicked PNG card and icon must also reach the server.
        waitFor("click pixels") { hits.containsAll(listOf("/card-png-track", "/icon-png-track")) }
    }

    @Test
    fun htmlRewardedRewardsOnClose() {
        val ad = CrackleRtbRewardedAd()
        ad.setListener(fullScreenListener)
        // show follows load with no wait, and the expected log still begins with loaded.
        ad.load(activity, "<html><body><a href=\"$base/landing\">Play now</a></body></html>")
        ad.show(activity)
        // The HTML ad shows in a dialog, and its close button gives the reward before the
        // dismissal.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "displayed", "impression", "rewarded ${CrackleReward(1, "")}", "dismissed"), events)
    }

    @Test
    fun rewardedWithUnparsableVastMarkupShowsAsHtml() {
        val ad = CrackleRtbRewardedAd()
        ad.setListener(fullScreenListener)
        // The VAST tag sits inside a div and is left unclosed; the expected log matches the HTML
        // test, so the markup is shown as HTML.
        ad.load(activity, "<div><VAST version=\"4.0\"><Ad></div>")
        waitFor("load") { "loaded" in events }
        ad.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "displayed", "impression", "rewarded ${CrackleReward(1, "")}", "dismissed"), events)
    }

    /**
     * Collects the AdData of each successful load in the given list and logs every other callback
     * to events.
     */
    private fun bannerListener(loaded: MutableList<AdData>) = object : CrackleRtbBannerViewListener {
        override fun onAdLoadSucceeded(adData: AdData, ad: String) { loaded += adData }
        override fun onAdLoadFailed(error: AdError) { events += "failed ${error.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdFailedToDisplay() { events += "failed to display" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdImpression() { events += "impression" }
    }

    @Test
    fun bannerLoadFailuresReachTheListener() {
        CrackleRtbSdk.bidUrl = "$base/bid"
        // Resetting isInitialized makes the first load see an SDK that has not started.
        CrackleRtbSdk.isInitialized.set(false)
        val banner = CrackleRtbBannerView(activity)
        banner.setListener(bannerListener(mutableListOf()))
        // Each of the four loads supplies one more prerequisite than the one before: before init,
        // then with no ad unit, then with no sizes, then with everything set but a bid server
        // answering HTML. The codes expected are -1, -2, -3 and 1002.
        banner.loadAndShowAd()
        CrackleRtbSdk.init(activity) {}
        banner.loadAndShowAd()
        banner.setAdUnit("unit-1")
        banner.loadAndShowAd()
        banner.setAdSizes(listOf(AdSize.RECTANGLE))
        bidJson = "<html>not a bid</html>"
        banner.loadAndShowAd()
        // Waiting for four events covers the last failure, which needs a round trip to the server.
        waitFor("bad response") { events.size == 4 }
        assertEquals(listOf("failed -1", "failed -2", "failed -3", "failed 1002"), events)
    }

    @Test
    fun bannerLoadsFromTheBidServerAndTracksItsImpression() {
        // The bid's price and creative size come back in AdData, and its two trackers point at the
        // server.
        bidJson = """{"price":1.5,"cur":"USD","adm":"<div id=\"creative\">banner</div>","creativeWidth":320,"creativeHeight":50,
            "impressionTracker":"$base/imp","clickTracker":"$base/click"}"""
        CrackleRtbSdk.bidUrl = "$base/bid"
        CrackleRtbSdk.init(activity) { events += "init" }
        val loaded = CopyOnWriteArrayList<AdData>()
        val banner = CrackleRtbBannerView(activity)
        banner.setAdUnit("unit-1")
        banner.setAdSizes(listOf(AdSize.BANNER))
        // The floor of 0.5 sits below the bid's 1.5.
        banner.setFloorPrice(0.5)
        banner.setListener(bannerListener(loaded))
        banner.loadAndShowAd()
        waitFor("banner") { banner.childCount > 0 }

        assertEquals(listOf(AdData(1.5, 320, 50)), loaded)
        val request = hits.single { it.startsWith("/bid") }
        // hits entries hold the URI and the body, so the request's JSON can be searched for the
        // unit and for the 320x50 size from AdSize.BANNER.
        assertTrue(request, request.contains("\"adUnit\":\"unit-1\"") && request.contains("\"sizes\":[{\"width\":320,\"height\":50}]"))
        val web = banner.getChildAt(0) as WebView
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<div id=\"creative\">banner</div>"))
        // The test finishes the page load by hand, which leads to the /imp pixel.
        web.webViewClient.onPageFinished(web, null)
        waitFor("impression pixel") { "/imp" in hits }
        // init comes first because the init callback ran before the banner's display and
        // impression.
        assertEquals(listOf("init", "displayed", "impression"), events)
    }
}
