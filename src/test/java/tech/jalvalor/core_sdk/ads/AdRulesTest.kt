package tech.jalvalor.core_sdk.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CacheTimings
import tech.jalvalor.core_sdk.core.GamParameters
import tech.jalvalor.core_sdk.core.InAppBiddingManager
import tech.jalvalor.core_sdk.core.SdkConfig

@RunWith(RobolectricTestRunner::class)
class AdRulesTest : AdTestBase() {
    private val network = FakeNetwork("14")
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun interstitial() = CrackleInterstitialAd(context).apply { setListener(appListener) }

    @Test
    fun anAdCachedAfterTheStartIsServedWithoutANewRequest() {
        val unit = unit(AdFormat.I) { ai = 1 }
        startWithGma(unit, cacheInterval = 60)
        await("cached at start") { SdkConfig.cacheAd.any { it.adUnitInfo.adUnitId == unit.b } }
        interstitial().loadAd()
        await("load") { "loaded" in events }
        val stats = AdStats.session.dailyStats.flatMap { it.adUnits }.single { it.adUnitId == unit.b }
        assertEquals(listOf(1L), stats.ssps.map { it.counts.requests })
        assertTrue(SdkConfig.cacheAd.none { it.adUnitInfo.adUnitId == unit.b })
    }

    @Test
    fun anExpiredAdIsNotServed() {
        val unit = unit(AdFormat.I, "14")
        join(listOf(unit), network)
        AdManager.cacheAd(context, "14", AdFormat.I, "expired", 0, unit.b, CrackleAd(2.0, 0, 0), "")
        Thread.sleep(5)
        await("expiry check") { SdkConfig.cacheAd.none { it.ad == "expired" } }
        Thread.sleep(5)
        interstitial().apply { loadAd(); await("fresh") { "loaded" in events }; showAd(activity) }
        assertEquals(listOf<Any>("interstitial"), network.shown)
    }

    @Test
    fun theFrequencyCapRejectsTheNextLoad() {
        join(listOf(unit(AdFormat.I, "14") { ak = 1; ao = 3600 }), network)
        interstitial().apply { loadAd(); await("load") { "loaded" in events }; showAd(activity) }
        interstitial().loadAd()
        await("cap") { events.size == 4 }
        assertEquals(listOf("loaded", "displayed", "dismissed", "failed:Frequency Capping Reached"), events)
    }

    @Test
    fun theHighestBidIsLoadedWhenTheWaterfallFails() {
        val low = FakeNetwork("9", bid = 2.0)
        val high = FakeNetwork("10", bid = 3.0)
        network.noFill = true
        join(listOf(unit(AdFormat.R, "14", "9", "10")), network, low, high)
        val now = System.currentTimeMillis() + 60_000
        InAppBiddingManager.cacheBidSet.clear()
        InAppBiddingManager.cacheBidSet += listOf(AdResult(2.0, now, adUnitId = "bid-9", sspName = "9"), AdResult(3.0, now, adUnitId = "bid-10", sspName = "10"))
        CrackleRewardedAd(context).apply { setListener(appListener) }.loadAd()
        await("load") { "loaded" in events }
        assertEquals(listOf("loadRewardedAd"), network.calls)
        assertEquals(emptyList<String>(), low.calls)
        assertEquals(listOf("loadRewardedAd"), high.calls)
        assertEquals("bid-10", high.lastUnitId)
    }

    @Test
    fun theInHouseSspFillsAfterANoFill() {
        val inHouse = FakeNetwork("13")
        network.noFill = true
        val unit = unit(AdFormat.I, "14", "13")
        join(listOf(unit), network, inHouse)
        SdkConfig.flags = GamParameters(false, true)
        val now = System.currentTimeMillis()
        SdkConfig.timings = CacheTimings(adSettings = listOf(AdSettings("h1", c = "house", matchKey = unit.b.takeLast(5), startTime = now - 1000, endTime = now + 60_000, weight = 1)))
        interstitial().loadAd()
        await("load") { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        assertEquals(listOf("loadInterstitialAd"), network.calls)
        assertEquals("house", inHouse.lastUnitId)
    }
}
