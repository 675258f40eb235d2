/*
 * Checks the rules the SDK applies around a load. These are serving an ad cached at start,
 * dropping an expired one, the frequency cap, falling back to a cached bid, the in-house SSP, a
 * floor that blocks a request, and the floor-to-id mapping. Outcomes are read from the base
 * class's event log and from per-SSP request counts in AdStats, which tell whether a request was
 * really sent.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.gms.ads.MobileAds
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitIdProvider
import tech.jalvalor.core_sdk.core.CacheTimings
import tech.jalvalor.core_sdk.core.GamParameters
import tech.jalvalor.core_sdk.core.InAppBiddingManager
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.s5.Constants

@RunWith(RobolectricTestRunner::class)
class AdRulesTest : AdTestBase() {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    // Mintegral starts once a process: the bid test starts it afresh, and leaves it to be started again
    @After
    fun mintegralStartsAgain() = Constants.isInitCalled.set(false)

    /**
     * Each call makes a new interstitial wired to the shared event log.
     */
    private fun interstitial() = CrackleInterstitialAd(context).apply { setListener(appListener) }

    /**
     * Pairs each SSP with its request count for one unit; single throws if the unit has no stats
     * or appears twice.
     */
    private fun sspRequests(unitId: String) =
        AdStats.session.dailyStats.flatMap { it.adUnits }.single { it.adUnitId == unitId }.ssps.map { it.sspName to it.counts.requests }

    @Test
    fun anAdCachedAfterTheStartIsServedWithoutANewRequest() {
        val unit = unit(AdFormat.I) { ai = 1 }
        // With ai set and a cache interval of 60, startup caches an ad for the unit before any
        // load is made.
        startWithGma(unit, cacheInterval = 60)
        await("cached at start") { SdkConfig.cacheAd.any { it.adUnitInfo.adUnitId == unit.b } }
        interstitial().loadAd()
        await("load") { "loaded" in events }
        // The one request to SSP 14 is the startup cache fill, so the load was served from the
        // cache, which no longer holds the unit's entry.
        assertEquals(listOf("14" to 1L), sspRequests(unit.b))
        assertTrue(SdkConfig.cacheAd.none { it.adUnitInfo.adUnitId == unit.b })
    }

    @Test
    fun anExpiredAdIsNotServed() {
        val unit = unit(AdFormat.I)
        startWithGma(unit)
        // The ad cached under the string "expired" must drop out of SdkConfig.cacheAd; the load
        // that follows then has to fetch a fresh ad, which still shows.
        AdManager.cacheAd(context, "14", AdFormat.I, "expired", 0, unit.b, CrackleAd(2.0, 0, 0), "")
        Thread.sleep(5)
        await("expiry check") { SdkConfig.cacheAd.none { it.ad == "expired" } }
        interstitial().apply { loadAd(); await("fresh") { "loaded" in events }; showAd(activity) }
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
    }

    @Test
    fun theFrequencyCapRejectsTheNextLoad() {
        startWithGma(unit(AdFormat.I) { ak = 1; ao = 3600 })
        interstitial().apply { loadAd(); await("load") { "loaded" in events }; showAd(activity) }
        interstitial().loadAd()
        // Five events: the four from the first show plus the rejection of the second load, which
        // the cap stops.
        await("cap") { events.size == 5 }
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed", "failed:Frequency Capping Reached"), events)
    }

    @Test
    fun theHighestBidIsLoadedWhenTheWaterfallFails() {
        // With noFill set, the GMA head of the waterfall fails, so the load has to come from the
        // two cached bids for SSP 5.
        MobileAds.noFill = true
        Constants.isInitCalled.set(false)
        val unit = unit(AdFormat.R, "5") { ids5 = "p1~u1" }
        startWithGma(unit, keys = "~~~s5=MB-KEY")
        val expiry = System.currentTimeMillis() + 60_000
        InAppBiddingManager.cacheBidSet.clear()
        InAppBiddingManager.cacheBidSet += listOf(AdResult(2.0, expiry, adUnitId = "p1~u1", sspName = "5", extras = "token-1"),
            AdResult(3.0, expiry, adUnitId = "p2~u2", sspName = "5", extras = "token-2"))
        CrackleRewardedAd(context).apply { setListener(appListener) }.loadAd()
        await("load") { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        // SSP 14 and SSP 5 each get one request.
        assertEquals(listOf("14" to 1L, "5" to 1L), sspRequests(unit.b))
        // The 3.0 bid is used and taken out of the cache, leaving only the 2.0 one.
        assertEquals(listOf(2.0), InAppBiddingManager.cacheBidSet.map { it.price })
    }

    @Test
    fun theInHouseSspFillsAfterANoFill() {
        MobileAds.noFill = true
        startWithGma(unit(AdFormat.B(), "13"), keys = "~~~s13=house")
        // A 320 by 50 PNG written to a temp file serves as the in-house creative, referred to by
        // its file URI.
        val image = File.createTempFile("house", ".png").apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        SdkConfig.flags = GamParameters(false, true)
        // The ad setting's window runs from 0 to Long.MAX_VALUE, so it covers the current time.
        SdkConfig.timings = CacheTimings(adSettings = listOf(AdSettings("h1", c = image.toURI().toString(), l = "0", bidFloor = 1.0,
            startTime = 0, endTime = Long.MAX_VALUE, weight = 1)))
        val view = CrackleAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }
        view.loadAd()
        await("in-house banner") { view.childCount == 1 }
        // A drawable on the nested ImageView shows that the PNG was decoded and placed in the
        // banner.
        assertTrue(((view.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable != null)
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun aBidEqualToARecordedFloorGetsNoFillWithoutARequest() {
        val unit = unit(AdFormat.B())
        startWithGma(unit)
        // sfp and sendBidPrice both get 2.0; the load fails with No Fill and AdStats has no entry
        // for the unit, so nothing was requested.
        CrackleAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener); sfp(2.0); sendBidPrice(2.0) }.loadAd()
        await("no fill") { events.isNotEmpty() }
        assertEquals(listOf("failed:No Fill"), events)
        assertTrue(AdStats.session.dailyStats.flatMap { it.adUnits }.none { it.adUnitId == unit.b })
    }

    @Test
    fun aFloorOnABucketEdgeGetsThatBucketsId() {
        // One id per 10-cent bucket: 1.10 tops the eleventh (1.01 to 1.10), though 1.10 * 100 is 110.00000000000001
        val unit = unit(AdFormat.B(), "6") { ids6 = (1..12).joinToString(",") { "id$it" }; group6 = 10; size6 = 1 }
        assertEquals("id11", AdUnitIdProvider.getAdUnitId(unit, context, "6", 1.10))
    }
}
