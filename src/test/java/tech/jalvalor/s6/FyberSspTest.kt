/*
 * Runs Fyber rewarded, interstitial, app-open and banner ads end to end under Robolectric. They
 * use one config of five units on SSP "6", served by a local HTTP server and saved before
 * start-up. setUp resets InneractiveAdSpot's noFill and fillPrice, clears the SDK's SSP and cache
 * maps, writes the config host and key into the app metadata, clears initStarted, initializes the
 * SDK and waits for its ready callback. tearDown stops the server and clears the flag again. Each
 * test records callbacks as strings in events and asserts their exact order.
 */
package tech.jalvalor.s6

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.sun.net.httpserver.HttpServer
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
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

@RunWith(RobolectricTestRunner::class)
class FyberSspTest {
    private lateinit var context: Application
    private lateinit var server: HttpServer
    private val events = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Every unit is on SSP "6". The two rewarded units differ in id and in "aq" (3000 versus
     * 60000), and only "/1/nf_7_3_4_7" is used, by the no-fill test. The interstitial is the one
     * unit that also carries "ap".
     */
    private val config = """{"d":["6"],"e":${System.currentTimeMillis() + 3_600_000},"b":[
        {"a":"Rewarded","b":"/1/rw_2_3_4_5","h":["6"],"ba":0.5,"l":100,"an":"fyber-rewarded","aq":3000},
        {"a":"Rewarded","b":"/1/nf_7_3_4_7","h":["6"],"ba":0.5,"l":100,"an":"fyber-rewarded","aq":60000},
        {"a":"Banner","b":"/1/bn_2_3_4_5","h":["6"],"ba":0.5,"l":100,"an":"fyber-banner","aq":3000},
        {"a":"Interstitial","b":"/1/in_2_3_4_5","h":["6"],"ba":0.5,"l":100,"an":"fyber-interstitial","ap":"fyber-interstitial","aq":3000},
        {"a":"App Open","b":"/1/ao_2_3_4_5","h":["6"],"ba":0.5,"l":100,"an":"fyber-app-open","aq":3000}]}"""

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        InneractiveAdSpot.noFill = false
        // The price a filled spot reports. The rewarded test expects exactly this value as the
        // SSP's recorded revenue.
        InneractiveAdSpot.fillPrice = 0.002
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        // Cleared so that SSPs and cached ads from an earlier test cannot satisfy this one.
        AdCacheManager.cacheAd.clear()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = config.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        metaData().putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
        metaData().putString("crackle_key", "s6=fyber-app")
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(config) }
        // Cleared before initialize so that start-up runs again for this test's config.
        initStarted().set(false)
        val ready = AtomicBoolean()
        CrackleSdk.initialize(context) { ready.set(true) }
        await("Fyber initialized") { ready.get() }
    }

    @After
    fun tearDown() {
        server.stop(0)
        initStarted().set(false)
    }

    /**
     * Reads the SDK's private initStarted flag by reflection so that setUp and tearDown can clear
     * it.
     */
    private fun initStarted() =
        CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }.get(CrackleSdk) as AtomicBoolean

    /**
     * Returns the app's metadata bundle, creating an empty one when none is set, so that both puts
     * in setUp land in the same bundle.
     */
    private fun metaData(): Bundle {
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        if (info.metaData == null) info.metaData = Bundle()
        return info.metaData
    }

    /**
     * Polls for up to ten seconds, running the main looper's due tasks and sleeping 20 ms each
     * round. A timeout reports the events so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events $events")
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private val adListener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed:${adsError.message}" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failedToShow" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdClicked() { events += "clicked" }
    }

    @Test
    fun rewardedAdLoadsShowsAndRewards() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = CrackleRewardedAd(activity, "/1/rw_2_3_4_5")
        ad.setListener(adListener)
        ad.setRewardedListener(object : CrackleUserRewardListener {
            override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
        })
        ad.loadAd()
        await("load") { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        ad.showAd(activity)
        // Waits for both, since the reward and the dismiss are separate callbacks. The assertion
        // then places the reward between the click and the dismiss.
        await("reward") { "rewarded" in events && "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "clicked", "rewarded", "dismissed"), events)
        // single fails unless exactly one entry across all daily stats has this unit id, and
        // likewise exactly one SSP "6" entry within it. That entry's revenue must equal the
        // fillPrice of 0.002 within 1e-9.
        val stats = AdStats.session.dailyStats.flatMap { it.adUnits }.single { it.adUnitId == "/1/rw_2_3_4_5" }
        assertEquals(0.002, stats.ssps.single { it.sspName == "6" }.revenue, 1e-9)
    }

    @Test
    fun interstitialAndAppOpenAdsAreDisplayedBeforeTheyAreDismissed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = CrackleInterstitialAd(activity, "/1/in_2_3_4_5").also { it.setListener(adListener) }
        interstitial.loadAd()
        await("interstitial load") { "loaded" in events }
        interstitial.showAd(activity)
        await("interstitial dismissed") { "dismissed" in events }
        val appOpen = CrackleAppOpenAd(activity, "/1/ao_2_3_4_5").also { it.setListener(adListener) }
        appOpen.loadAd()
        // The first "loaded" is already in the list, so the app-open load is awaited by counting
        // two; the dismisses are counted the same way.
        await("app-open load") { events.count { it == "loaded" } == 2 }
        appOpen.showAd(activity)
        await("app-open dismissed") { events.count { it == "dismissed" } == 2 }
        // Both ads must give loaded, displayed, clicked and dismissed in that order, with the
        // app-open run straight after the interstitial's: eight events in all.
        assertEquals(List(2) { listOf("loaded", "displayed", "clicked", "dismissed") }.flatten(), events)
    }

    @Test
    fun bannerLoadsIntoTheViewAndIsDestroyedWithIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CrackleAdView(activity)
        view.setAdUnit("/1/bn_2_3_4_5")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(object : CrackleAdViewAdListener {
            override fun onAdLoaded(eCpm: Double) { events += "loaded" }
            override fun onAdFailedToLoad(adsError: AdsError) { events += "failed:${adsError.message}" }
            override fun onAdClicked() { events += "clicked" }
        })
        activity.setContentView(view)
        view.loadAd()
        // The banner counts as loaded once the view holds one child.
        await("banner") { view.childCount == 1 }
        // view.ad!!.ad is cast to a list, and its last element is taken as the Fyber spot. The
        // cast fails if ad holds anything else, and !! fails if nothing was loaded. The spot is
        // kept so it can be checked after destroy.
        val spot = (view.ad!!.ad as List<*>).last() as InneractiveAdSpot
        (view.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // The click on the inner child of the view's container must be reported right after the
        // load, with nothing in between.
        assertEquals(listOf("loaded", "clicked"), events)
        view.destroy()
        // Destroying the view must release the spot's selected unit controller and leave the view
        // empty.
        await("spot destroyed") { spot.selectedUnitController == null }
        assertEquals(0, view.childCount)
    }

    @Test
    fun rewardedNoFillReachesTheAppAsFailedToLoad() {
        // Set before the load; setUp clears it again for the next test.
        InneractiveAdSpot.noFill = true
        // Loaded with the Application context rather than an Activity. The only expected event is
        // a failed load with the message "No Fill".
        val ad = CrackleRewardedAd(context, "/1/nf_7_3_4_7")
        ad.setListener(adListener)
        ad.loadAd()
        await("failure") { events.isNotEmpty() }
        assertEquals(listOf("failed:No Fill"), events)
    }
}
