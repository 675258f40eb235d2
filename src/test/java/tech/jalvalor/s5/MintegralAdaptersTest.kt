/*
 * Runs Mintegral bidding and waterfall ads end to end under Robolectric. setUp serves and saves
 * one config with a rewarded unit on SSP "5" and an interstitial on SSP "12", initializes the SDK,
 * and waits until both SSPs are registered. Tests then load and show ads through the public ad
 * classes, or call MintegralBiddingSsp.instance.getBid directly, recording each callback as a
 * string in events. tearDown clears MBridgeStandIn.noFill and Constants.isInterstitialAdCalled so
 * that each test starts from the same state.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import com.mbridge.msdk.out.MBridgeStandIn
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdInAppListener
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.CrackleSdkInitializer
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.core.sspAdapters
import tech.jalvalor.core_sdk.listener.CrackleAdListener

@RunWith(RobolectricTestRunner::class)
class MintegralAdaptersTest {
    private lateinit var context: Application
    private lateinit var activity: Activity
    private lateinit var server: HttpServer
    private val events = Collections.synchronizedList(mutableListOf<String>())

    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "show failed" }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Two units, each tied by "h" to one SSP: the rewarded one to "5" and the interstitial to
        // "12". Both SSP ids are also listed in "d".
        val units = """[{"a":"Rewarded","b":"/1/r_2_3_4_5","f":0.5,"h":["5"],"ah":"p1~u1","ba":0.5},
            {"a":"Interstitial","b":"/1/i_2_3_4_6","f":0.4,"h":["12"],"bk":"p2~u2","bl":"p2~u2","o":100,"ba":0.4}]"""
        val config = """{"d":["5","12"],"e":${System.currentTimeMillis() + 3_600_000},"b":$units}"""
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, config.length.toLong())
                exchange.responseBody.use { it.write(config.toByteArray()) }
            }
            start()
        }
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("crackle_key", "s5=MB-KEY")
            putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
        }
        // The config is stored before initialization as well as served by the local server.
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(config) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback is ignored, and readiness is judged below by the SSP map instead. This also
        // covers the case where the SDK had already started in this process.
        CrackleSdk.initialize(context) {}
        // The SDK starts once per process; other test classes in this JVM may have started it and
        // cleared its SSP maps, so the start-up's own initializer is run again for this config.
        if (!SdkConfig.sspMap.keys.containsAll(listOf("5", "12"))) {
            // The adapters are registered with AdManager first, and then the initializer is run,
            // blocking on the test thread.
            sspAdapters.forEach(AdManager::addSsp)
            runBlocking { CrackleSdkInitializer(context).start() }
        }
        // Both "5" and "12" must be present; extra keys left by other test classes are allowed.
        await("init") { SdkConfig.sspMap.keys.containsAll(listOf("5", "12")) }
    }

    @After
    fun tearDown() {
        MBridgeStandIn.noFill = false
        Constants.isInterstitialAdCalled.set(false)
        server.stop(0)
    }

    /**
     * Each round, idleFor advances the main looper's clock by 100 ms, so delayed tasks run as well
     * as those already due. The loop still gives up after ten seconds of real time and reports the
     * events so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: $events")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun bidWinsAndTheRewardedAdLoadsFromItAndRewards() {
        val ad = CrackleRewardedAd(activity, "/1/r_2_3_4_5")
        ad.setListener(listener)
        ad.setRewardedListener { events += "reward ${it.amount} ${it.type}" }
        ad.loadAd()
        // Waits for the first callback of either kind, so a failed load shows up in the assertion
        // instead of as a timeout.
        await("load") { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        // The reward is reported after the click and before the dismiss, all in the one events
        // list.
        assertEquals(listOf("loaded", "displayed", "clicked", "reward 1 reward", "dismissed"), events)
    }

    @Test
    fun waterfallInterstitialLoadsAndShows() {
        val ad = CrackleInterstitialAd(activity, "/1/i_2_3_4_6")
        ad.setListener(listener)
        ad.loadAd()
        await("load") { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
    }

    @Test
    fun aLostBidFreesItsFormatForTheNextRoundWhileAWonOneHoldsIt() {
        val bids = object : AdInAppListener {
            override fun onSuccess(crackleInAppBid: AdResult) { events += "bid ${crackleInAppBid.price} ${crackleInAppBid.adUnitId}" }
            override fun onFailure(adsError: AdsError) { events += "no bid ${adsError.code}" }
        }
        MBridgeStandIn.noFill = true
        MintegralBiddingSsp.instance.getBid(context, "p3~u3", AdFormat.I, 0.7, "", false, "", bids)
        // Waiting for the loss before switching noFill back keeps the first request's outcome
        // apart from the next two.
        await("loss") { events.size == 1 }
        MBridgeStandIn.noFill = false
        MintegralBiddingSsp.instance.getBid(context, "p3~u3", AdFormat.I, 0.7, "", false, "", bids)
        MintegralBiddingSsp.instance.getBid(context, "p3~u3", AdFormat.I, 0.7, "", false, "", bids)
        // Waits for both answers, after which events holds three entries.
        await("win") { events.size == 3 }
        assertEquals(listOf("no bid -1", "no bid -2", "bid 0.7 p3~u3"), events)
    }
}
