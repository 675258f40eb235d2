/*
 * Runs SSP "10" from start to finish against a local bid server. The server logs each request's
 * path and body into hits, answers /bid with the current bidJson, and answers every other path
 * with an empty 200. startSdk saves a config that puts SSP "10" on one unit, writes the key and
 * bid URL into manifest metadata, then initializes the SDK and checks that an RtbSsp was
 * registered. Each test then loads through CrackleInterstitialAd or CrackleAdView and asserts on
 * both the listener events and the requests the server saw. resetSdk runs both before and after
 * each test because the SDK keeps its state in process-wide objects.
 */
package tech.jalvalor.s10

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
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
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.R

/** The RTB SSP "10" as the core's ad formats use it, against a bid server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class RtbAdapterTest {
    /**
     * Copy-on-write lists let the server's handler thread append while the test thread reads.
     */
    private val hits = CopyOnWriteArrayList<String>()
    private val events = CopyOnWriteArrayList<String>()
    /**
     * This is read on each /bid request; an empty string makes the server send no body at all.
     */
    private var bidJson = ""
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { exchange ->
            hits += "${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}".trim()
            val answer = if (exchange.requestURI.path == "/bid") bidJson.toByteArray() else ByteArray(0)
            // With HttpServer, a length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        resetSdk()
    }

    @After
    fun tearDown() {
        server.stop(0)
        resetSdk()
    }

    /** The SDK's state is process-wide; each test starts it afresh. */
    private fun resetSdk() {
        // initStarted is private, so reflection opens it; the object instance CrackleSdk is the
        // receiver.
        CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }
            .let { (it.get(CrackleSdk) as AtomicBoolean).set(false) }
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        SdkConfig.cacheAd.clear()
        // Clearing the static bid URL means no test inherits the previous server's port.
        CrackleRtbSdk.bidUrl = ""
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Each pass moves the main looper's clock 200 ms ahead, so delayed posts run. check
            // throws IllegalStateException once 10 seconds of wall time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; events $events, hits $hits" }
            Thread.sleep(20)
        }
    }

    /** Starts the SDK as an app does, with SSP "10" enabled for one interstitial unit. */
    private fun startSdk(unit: String, format: String = "Interstitial") {
        runBlocking {
            // The expiry is one hour ahead, and "av" is "rtb-int". That value shows up in the
            // interstitial bid request as "rtb-int_JI".
            SdkPreferenceStore(activity).fetchAndSaveApiConfig(
                """{"d":["10"],"e":${System.currentTimeMillis() + 3_600_000},"b":[{"a":"$format","b":"$unit","h":["10"],"av":"rtb-int"}]}"""
            )
        }
        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
        // Existing metadata is kept, starting from an empty Bundle if there is none, and the key
        // and bid URL are added.
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("crackle_key", "s10=pub-1")
            putString(CrackleRtbSdk.BID_URL_KEY, "$base/bid")
        }
        val ready = AtomicBoolean()
        CrackleSdk.initialize(activity) { ready.set(true) }
        waitFor("SDK start") { ready.get() }
        // Confirms that the key "s10=pub-1" led to an RtbSsp registered under "10".
        assertTrue(SdkConfig.sspMap["10"] is RtbSsp)
    }

    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.code}" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failed to show" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdClicked() { events += "clicked" }
    }

    @Test
    fun interstitialFromTheBidServerIsLoadedAndShown() {
        // The impression tracker points back at this server, so its request would show up in hits.
        bidJson = """{"price":2.5,"cur":"USD","adm":"<html><body>interstitial</body></html>","impressionTracker":"$base/imp"}"""
        val unit = "/1/load_2_3_4_5"
        startSdk(unit)
        val ad = CrackleInterstitialAd(activity, unit)
        ad.setListener(listener)
        ad.loadAd()
        waitFor("load") { "loaded" in events }
        // single throws unless exactly one bid request was made.
        val request = hits.single { it.startsWith("/bid") }
        assertTrue(request, request.contains("\"adUnit\":\"rtb-int_JI\""))
        assertTrue(request, request.contains("\"pubId\":\"${activity.packageName}\""))

        ad.showAd(activity)
        waitFor("display") { "displayed" in events }
        // Closes the ad with the btnClose view of the latest dialog. The exact list below expects
        // no click.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose)!!.performClick()
        waitFor("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun bannerFromTheBidServerIsShownInTheBannerViewAndTracksItsImpression() {
        // This bid carries a 320x50 creative size, which matches AdSize.BANNER.
        bidJson = """{"price":1.5,"cur":"USD","adm":"<div>banner</div>","creativeWidth":320,"creativeHeight":50,"impressionTracker":"$base/imp"}"""
        val unit = "/1/banner_2_3_4_5"
        startSdk(unit, "Banner")
        val view = CrackleAdView(activity)
        view.setAdUnit(unit)
        view.setAdSizes(AdSize.BANNER)
        view.setListener(object : CrackleAdViewAdListener {
            override fun onAdLoaded(eCpm: Double) { events += "loaded" }
            override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.code}" }
            override fun onAdClicked() { events += "clicked" }
        })
        activity.setContentView(view)
        view.loadAd()
        waitFor("banner in the view") { view.childCount > 0 }
        // At this point the bid is the only request. Its adUnit is the unit id followed by "_1_J",
        // not the "av" value used for the interstitial.
        assertTrue(hits.single().contains("\"adUnit\":\"${unit}_1_J\""))
        // The banner view's first child is a CrackleRtbBannerView, and that view's first child is
        // a WebView.
        val web = (view.getChildAt(0) as CrackleRtbBannerView).getChildAt(0) as WebView
        // The client's onPageFinished is called by hand; the wait that follows expects it to
        // trigger the request to /imp.
        web.webViewClient.onPageFinished(web, null)
        waitFor("impression pixel") { hits.any { it.startsWith("/imp") } }
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun noBidReachesTheCoreAsAFailedLoad() {
        // An empty bid makes the server answer with no body.
        bidJson = ""
        // Another unit: the core rests an SSP on a unit for a while after it fails there
        val unit = "/1/nobid_2_3_4_5"
        startSdk(unit)
        val ad = CrackleInterstitialAd(activity, unit)
        ad.setListener(listener)
        ad.loadAd()
        waitFor("failure") { events.isNotEmpty() }
        // A no-bid must reach the listener as exactly one failure with code 3, after exactly one
        // bid request.
        assertEquals(listOf("failed 3"), events)
        assertTrue(hits.single().startsWith("/bid"))
    }
}
