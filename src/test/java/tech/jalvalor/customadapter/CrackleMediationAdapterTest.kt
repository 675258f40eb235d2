/*
 * Checks that the adapter loaded by class name handles a rewarded load and show, and refuses bad
 * banner requests, the same way the host would call it. Every host callback is written as a string
 * into events, and each test compares the whole sequence with assertEquals. The rewarded test has
 * a local HttpServer serve a config, points the app's manifest metadata at that server, and saves
 * the same config before calling initialize. It then loads and shows the ad, polling through await
 * until each stage is reached.
 */
package tech.jalvalor.customadapter

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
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
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore

/** The mediation adapter as Google Mobile Ads, its host, calls it: created by class name. */
@RunWith(RobolectricTestRunner::class)
class CrackleMediationAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Synchronized so that appends from any thread are seen by the polling in await and by the
     * final assertions.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())

    /** The SDK starts once a process; each test here, and the tests after it, start it afresh. */
    @Before
    @After
    fun unstartSdk() {
        (CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        // Also drops registered init functions and both SSP maps, so no SSP set up by an earlier
        // test is still registered.
        CrackleSdk.initializeFunctions.clear()
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
    }

    /**
     * The name is looked up at runtime, so renaming the class fails with ClassNotFoundException
     * rather than at compile time, and the class needs a public no-argument constructor.
     */
    private fun adapter() =
        Class.forName("tech.jalvalor.customadapter.CrackleMediationAdapter").getDeclaredConstructor().newInstance() as Adapter

    /**
     * The Bundle becomes the configuration's server parameters, with only the "parameter" key set.
     */
    private fun parameter(json: String) = Bundle().apply { putString("parameter", json) }

    /**
     * "loaded" is appended after onLoaded has run, so the rewarded test captures the ad before its
     * wait ends. Errors are logged through AdError.toString(), so the expected strings depend on
     * that format, and by default the adapter gets a null ad callback.
     */
    private fun <A, C> recorder(onLoaded: (A) -> C? = { null }) = object : MediationAdLoadCallback<A, C> {
        override fun onSuccess(ad: A): C? = onLoaded(ad).also { events += "loaded" }
        override fun onFailure(adError: AdError) { events += adError.toString() }
        override fun onFailure(errorMessage: String) { events += "failed $errorMessage" }
    }

    /**
     * Each pass runs the main looper's pending tasks, then sleeps 20 ms so other threads can
     * progress. After 10 seconds it fails and lists the events seen so far.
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
    fun rewardedLoadedAndShownThroughTheAdapterGivesTheHostItsReward() {
        // The timestamp is one hour ahead, and the unit id matches the one passed to
        // loadRewardedAd below.
        val config = """{"d":["14"],"e":${System.currentTimeMillis() + 3_600_000},"b":[{"a":"Rewarded","b":"/1/rewarded_2_3_4_5","h":["14"]}]}"""
        // Port 0 lets the OS pick a free port, and every path is answered with the config and its
        // exact byte length.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = config.toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // Robolectric's mutable package info lets the test write the manifest metadata that names
        // the config host and the key.
        val info = shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
        info.metaData = Bundle().apply {
            putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
            putString("crackle_key", "s14=app-key")
        }
        // The config is saved before initialize, so it is already stored when the adapter starts
        // the SDK.
        runBlocking { SdkPreferenceStore(activity).fetchAndSaveApiConfig(config) }
        val adapter = adapter()
        adapter.initialize(activity, { events += "initialized" }, listOf())
        await("initialized") { "initialized" in events }

        // Every callback is recorded, so an unexpected one such as videoStart or failedToShow
        // makes the final assertEquals fail.
        val callback = object : MediationRewardedAdCallback {
            override fun onAdOpened() { events += "opened" }
            override fun onVideoStart() { events += "videoStart" }
            override fun reportAdImpression() { events += "impression" }
            override fun reportAdClicked() { events += "clicked" }
            override fun onVideoComplete() { events += "videoComplete" }
            override fun onUserEarnedReward(rewardItem: RewardItem) { events += "reward ${rewardItem.amount} ${rewardItem.type}" }
            override fun onAdClosed() { events += "closed" }
            override fun onAdFailedToShow(errorMessage: String) { events += "failedToShow $errorMessage" }
        }
        var loaded: MediationRewardedAd? = null
        adapter.loadRewardedAd(MediationRewardedAdConfiguration(activity, parameter("""{"ad_unit_id":"/1/rewarded_2_3_4_5","fp":"150"}""")),
            recorder<MediationRewardedAd, MediationRewardedAdCallback> { loaded = it; callback })
        // The wait ends on the first event after "initialized", whether the load succeeded or
        // failed.
        await("load") { events.size > 1 }
        loaded!!.showAd(activity)
        await("closed") { "closed" in events }
        server.stop(0)

        // The order is exact, and videoStart is expected never to be called.
        assertEquals(listOf("initialized", "loaded", "opened", "impression", "clicked", "videoComplete", "reward 1 reward", "closed"), events)
    }

    @Test
    fun bannerOfUnsupportedSizeOrWhoseSetupThrowsFailsToTheHost() {
        // No await comes before the assertion, so both failures must be delivered before
        // loadBannerAd returns. A zero size gives code 3, and null server parameters with a valid
        // size give code 0.
        adapter().loadBannerAd(MediationBannerAdConfiguration(activity, parameter("""{"ad_unit_id":"b"}"""), AdSize(0, 0)),
            recorder<MediationBannerAd, MediationBannerAdCallback>())
        adapter().loadBannerAd(MediationBannerAdConfiguration(activity, null, AdSize.BANNER),
            recorder<MediationBannerAd, MediationBannerAdCallback>())

        assertEquals(listOf("crackle 3: AdSize not supported", "crackle 0: Internal error"), events)
    }
}
