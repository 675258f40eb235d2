/*
 * Runs SSP "14" through the core's rewarded and banner formats, with MobileAds.noFill deciding
 * whether the network fills. setUp resets the SDK and clears its maps and queues, then starts a
 * local server that answers every path with the config. It writes the config host and key into the
 * application's metadata, saves the same config and initializes the SDK on the application
 * context, waiting for the callback. Each test records listener callbacks in events, and the
 * banner test also watches SdkConfig.pendingAds.
 */
package tech.jalvalor.s14

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

@RunWith(RobolectricTestRunner::class)
class AdManagerSspTest {
    /**
     * The SDK is initialized with the application, and ads are built with activities or with this
     * application.
     */
    private lateinit var context: Application
    private lateinit var server: HttpServer
    private val events = Collections.synchronizedList(mutableListOf<String>())
    /**
     * There are three units, one for each test. The first banner unit alone carries "au":2, and
     * each unit lists SSP "14" with an entry of 0.8.
     */
    private val config = """{"d":["14"],"e":${System.currentTimeMillis() + 3_600_000},"b":[
        {"a":"Rewarded","b":"/1/r_2_3_4_5","h":["14"],"q":[{"a":"14","b":0.8}]},
        {"a":"Banner","b":"/1/b_2_3_4_6","h":["14"],"q":[{"a":"14","b":0.8}],"au":2},
        {"a":"Banner","b":"/1/f_2_3_4_7","h":["14"],"q":[{"a":"14","b":0.8}]}]}"""

    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failed to show" }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        restartSdk()
        // The maps and queues are cleared after the init flag is reset and before initialize runs,
        // so start-up begins empty.
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        SdkConfig.cacheAd.clear()
        SdkConfig.pendingAds.clear()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = config.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        info.metaData = Bundle().apply {
            putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
            // The key "s14=app~1" is what makes the SDK set up SSP "14".
            putString("crackle_key", "s14=app~1")
        }
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(config) }
        var ready = false
        CrackleSdk.initialize(context) { ready = true }
        await("init") { ready }
    }

    @After
    fun tearDown() {
        // noFill is static, so it is turned off again for the tests that follow.
        MobileAds.noFill = false
        server.stop(0)
        restartSdk()
    }

    private fun restartSdk() {
        (CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }.get(CrackleSdk) as AtomicBoolean).set(false)
        CrackleSdk.initializeFunctions.clear()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: $events")
            // idle runs only the main-looper tasks already due and does not move the clock
            // forward.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private val viewListener = object : CrackleAdViewAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.code}" }
        override fun onAdClicked() { events += "clicked" }
    }

    @Test
    fun rewardedAdLoadsThroughZzs14AndItsShowRewardsTheApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = CrackleRewardedAd(activity)
        ad.setListener(listener)
        ad.setRewardedListener { events += "reward ${it.amount} ${it.type}" }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        // The expected order puts clicked before the reward and the reward before dismissed.
        assertEquals(listOf("loaded", "displayed", "clicked", "reward 1 reward", "dismissed"), events)
    }

    @Test
    fun bannerLoadsThroughZzs14AndItsImpressionRemovesTheCacheEntry() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CrackleAdView(activity)
        view.setAdUnit("/1/b_2_3_4_6")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(viewListener)
        view.loadAd()
        await("load") { "loaded" in events }
        // The view must hold exactly one child, an AdManagerAdView.
        await("ad view") { view.childCount == 1 }
        assertTrue(view.getChildAt(0) is AdManagerAdView)
        // After loading, exactly one ad is pending.
        assertEquals(1, SdkConfig.pendingAds.size)

        // Attaching the view to the activity is what leads to the impression, which empties
        // pendingAds.
        activity.setContentView(view)
        await("impression") { SdkConfig.pendingAds.isEmpty() }
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun noFillFromTheNetworkReachesTheAppAsALoadFailure() {
        // With noFill set, the network fails the load, which must reach the listener as exactly
        // one failure with code 3.
        MobileAds.noFill = true
        // This view is built with the application context rather than an activity.
        val view = CrackleAdView(context)
        view.setAdUnit("/1/f_2_3_4_7")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(viewListener)
        view.loadAd()
        await("failure") { events.isNotEmpty() }
        assertEquals(listOf("failed 3"), events)
    }
}
