/*
 * Runs the core SDK's rewarded and interstitial ads end to end under Robolectric, against a config
 * served from a local HTTP server, with one SSP per test. Each test calls start first. start
 * serves and saves the config, points the app's metadata at the server, clears the SDK's SSP and
 * cache maps, and initializes the SDK. setUp and tearDown reset the SDK's once-per-process start
 * flag on either side of each test. Ad callbacks are recorded as strings in events, and await
 * drives the main looper until an expected event arrives.
 */
package tech.jalvalor.s2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.unity3d.mediation.LevelPlay
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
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
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

@RunWith(RobolectricTestRunner::class)
class LevelPlayAdaptersTest {
    private lateinit var context: Application
    private lateinit var server: HttpServer
    /**
     * await reads this list on the test thread while the listener appends to it, so a synchronized
     * list keeps each add and each read whole.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())

    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded $eCpm" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed ${adsError.message}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failed to show ${adsError.message}" }
    }

    /**
     * Builds a config whose "d" list holds only ssp, whose "e" is one hour from now in epoch
     * milliseconds, and whose "b" array wraps the given units JSON. For example, start("2", unit)
     * serves {"d":["2"],"e":now+3600000,"b":[unit]}. Port 0 lets the OS pick a free port, which is
     * then read back through server.address.port.
     */
    private fun start(ssp: String, units: String) {
        val config = """{"d":["$ssp"],"e":${System.currentTimeMillis() + 3_600_000},"b":[$units]}"""
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = config.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // Robolectric's mutable package info lets the test write the application metadata with the
        // config host and key before initialize runs.
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
            putString("crackle_key", "s2=APPKEY")
        }
        // The config is saved ahead of initialization as well as served. The maps are then cleared
        // so that only this test's SSP can end up in SdkConfig.sspMap.
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(config) }
        AdManager.sspMap.clear()
        SdkConfig.sspMap.clear()
        SdkConfig.cacheAd.clear()
        val ready = AtomicBoolean()
        CrackleSdk.initialize(context) { ready.set(true) }
        // Init counts as done only when the callback has fired and the SSP map holds exactly this
        // test's SSP. A leftover SSP from an earlier test therefore also ends in a timeout.
        await("init of $ssp") { ready.get() && SdkConfig.sspMap.keys == setOf(ssp) }
    }

    // CrackleSdk starts once a process; each test starts it anew, and leaves it to be started again
    private fun sdkStarted() =
        CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }.get(null) as AtomicBoolean

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        LevelPlay.noFill = false
        // Cleared so that CrackleSdk.initialize in start runs its start-up again.
        sdkStarted().set(false)
    }

    @After
    fun tearDown() {
        // Stops the server at once. server is lateinit, so every test must have called start
        // before tearDown reads it.
        server.stop(0)
        sdkStarted().set(false)
    }

    /**
     * Polls condition for up to ten seconds. Each round runs the tasks queued on the paused main
     * looper, then sleeps 20 ms so other threads can move on. On timeout, the error lists the
     * events recorded so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: $events")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun rewardedAdThroughLevelPlayIsLoadedShownAndRewarded() {
        start("2", """{"a":"Rewarded","b":"/1/rw_2_3_4_5","e":"lp-rewarded","ba":1.5,"h":["2"]}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rewards = Collections.synchronizedList(mutableListOf<String>())
        val ad = CrackleRewardedAd(activity, "/1/rw_2_3_4_5")
        ad.setListener(listener)
        ad.setRewardedListener { rewards += "${it.amount} ${it.type}" }

        ad.loadAd()
        // Waits for any first callback, so a load failure also ends the wait and then shows in the
        // assertion.
        await("load") { events.isNotEmpty() }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }

        // The listener reports eCpm 0.0 here. One show yields displayed, clicked and dismissed, in
        // that order.
        assertEquals(listOf("loaded 0.0", "displayed", "clicked", "dismissed"), events)
        // The reward arrives once, with amount 1 and type "reward", on its own listener.
        assertEquals(listOf("1 reward"), rewards)
    }

    @Test
    fun interstitialThroughIronSourceIsLoadedAndShown() {
        start("9", """{"a":"Interstitial","b":"/1/is_2_3_4_5","ar":"DefaultInterstitial","ba":1.5,"h":["9"]}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = CrackleInterstitialAd(activity, "/1/is_2_3_4_5")
        ad.setListener(listener)

        ad.loadAd()
        await("load") { events.isNotEmpty() }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }

        assertEquals(listOf("loaded 0.0", "displayed", "clicked", "dismissed"), events)
    }

    @Test
    fun noFillFromLevelPlayReachesTheApp() {
        start("2", """{"a":"Rewarded","b":"/1/rw_2_3_4_6","e":"lp-rewarded","ba":1.5,"h":["2"]}""")
        // Switched on after start and before loadAd; setUp turns it off again for the next test.
        LevelPlay.noFill = true
        val ad = CrackleRewardedAd(context, "/1/rw_2_3_4_6")
        ad.setListener(listener)

        ad.loadAd()
        await("failure") { events.isNotEmpty() }

        // The no-fill message reaches the app listener as a single failed load with no other
        // event.
        assertEquals(listOf("failed No Fill"), events)
    }
}
