/*
 * Checks that a banner view with SSP "13" falls back to in-house settings and shows their image.
 * The local server logs each path, serves a PNG generated in the test at /ad.png, and sends an
 * empty 200 for any other path. The test saves a banner config for SSP "13", initializes the SDK
 * and confirms that an InHouseSsp was registered. It then places one AdSettings entry, pointing at
 * this server, into the static SdkConfig, loads a CrackleAdView and waits for the image and both
 * impression requests. resetSdk also restores flags and timings, since the test writes them to
 * static fields.
 */
package tech.jalvalor.s13

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.time.Duration
import java.net.InetSocketAddress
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
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.CacheTimings
import tech.jalvalor.core_sdk.core.GamParameters
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore

/** The in-house SSP "13" as the core's banner view falls back to it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class InHouseBannerTest {
    private val hits = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A blank 320x50 bitmap encoded as PNG gives the image request bytes it can decode.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { exchange ->
            hits += exchange.requestURI.path
            val answer = if (exchange.requestURI.path == "/ad.png") png else ByteArray(0)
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
        CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }
            .let { (it.get(CrackleSdk) as AtomicBoolean).set(false) }
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        SdkConfig.cacheAd.clear()
        // Restoring the defaults stops later tests from inheriting the in-house entry set below.
        SdkConfig.flags = GamParameters(false, false)
        SdkConfig.timings = CacheTimings()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // The core's retries are posted with delays on the main looper, whose clock the test moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; hits $hits" }
            Thread.sleep(20)
        }
    }

    @Test
    fun imageBannerFromTheSettingsUrlIsShownInTheBannerViewAndPingsItsImpression() {
        val unit = "/1/app_2_3_4_5"
        runBlocking {
            SdkPreferenceStore(activity).fetchAndSaveApiConfig(
                """{"d":["13"],"e":${System.currentTimeMillis() + 3_600_000},"b":[{"a":"Banner","b":"$unit","h":["13"]}]}"""
            )
        }
        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
        // The key "s13=house" is what registers the InHouseSsp checked below.
        info.metaData = (info.metaData ?: Bundle()).apply { putString("crackle_key", "s13=house") }
        val ready = AtomicBoolean()
        CrackleSdk.initialize(activity) { ready.set(true) }
        waitFor("SDK start") { ready.get() }
        assertTrue(SdkConfig.sspMap["13"] is InHouseSsp)

        // Flags and timings are set only after start-up, so these are the values in place when the
        // view loads.
        SdkConfig.flags = GamParameters(false, true)
        // One entry that points at this server: c is the image, d holds two impression URLs joined
        // by "~~~", and e is the click URL. The test expects both impression URLs to be requested,
        // so d is split on "~~~". Its time window is open-ended.
        SdkConfig.timings = CacheTimings(0, listOf(
            AdSettings(id = "house-1", c = "$base/ad.png", d = "$base/imp~~~$base/imp2", e = "$base/click", f = "", l = "0",
                m = "", n = "", bidFloor = 1.0, startTime = 0, endTime = Long.MAX_VALUE, weight = 1)
        ))
        val view = CrackleAdView(activity)
        view.setAdUnit(unit)
        view.setAdSizes(AdSize.BANNER)
        activity.setContentView(view)
        view.loadAd()

        // The waterfall has no network, so the view falls back to the in-house settings, priced at their floor
        waitFor("in-house banner shown") { view.childCount > 0 }
        waitFor("impression pings") { hits.containsAll(listOf("/imp", "/imp2")) }
        // After sorting, this requires exactly one image fetch and each impression URL hit once,
        // with no click request.
        assertEquals(listOf("/ad.png", "/imp", "/imp2"), hits.sorted())
        // The PNG must have been decoded into the ImageView inside the view's first child.
        assertTrue(((view.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable != null)
    }
}
