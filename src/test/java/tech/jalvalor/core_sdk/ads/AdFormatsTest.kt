package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdStats

@RunWith(RobolectricTestRunner::class)
class AdFormatsTest : AdTestBase() {
    private val network = FakeNetwork("14")
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        join(listOf(unit(AdFormat.R, "14")), network)
        val ad = CrackleRewardedAd(context).apply { setListener(appListener); setRewardedListener(rewardListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        assertTrue(ad.isReady())
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "rewarded", "dismissed"), events)
        assertEquals(listOf("loadRewardedAd", "showRewardedAd"), network.calls)
    }

    @Test
    fun rewardedInterstitialLoadsShowsAndRewards() {
        join(listOf(unit(AdFormat.RI, "14")), network)
        val ad = CrackleRewardedInterstitialAd(context).apply { setListener(appListener); setRewardedListener(rewardListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "rewarded", "dismissed"), events)
        assertEquals(listOf("loadRewardedInterstitialAd", "showRewardedInterstitialAd"), network.calls)
    }

    @Test
    fun interstitialLoadsAndShowsAndIsCounted() {
        val unit = unit(AdFormat.I, "14")
        join(listOf(unit), network)
        val ad = CrackleInterstitialAd(context).apply { setListener(appListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        assertTrue(ad.isReady)
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        assertEquals(listOf("loadInterstitialAd", "showInterstitialAd"), network.calls)
        val stats = AdStats.session.dailyStats.flatMap { it.adUnits }.single { it.adUnitId == unit.b }
        assertEquals(listOf(1L, 1L, 1L), listOf(stats.counts.requests, stats.counts.loads, stats.counts.impressions))
        assertEquals(0.5, stats.revenue, 0.0)
    }

    @Test
    fun appOpenLoadsAndShows() {
        join(listOf(unit(AdFormat.AO, "14")), network)
        val ad = CrackleAppOpenAd(context).apply { setListener(appListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        assertEquals(listOf("loadAppOpenAd", "showAppOpenAd"), network.calls)
    }

    @Test
    fun bannerViewShowsTheAdReportsItAndDestroys() {
        join(listOf(unit(AdFormat.B(), "14")), network)
        val view = CrackleAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }
        view.loadAd()
        await("load") { "loaded" in events }
        assertEquals(1, view.childCount)
        view.destroy()
        assertEquals(0, view.childCount)
        assertEquals(listOf("loaded"), events)
        assertEquals(listOf("loadBannerAd", "destroyBannerAd"), network.calls)
    }

    @Test
    fun mediationBannerHandsOutTheLoadedView() {
        join(listOf(unit(AdFormat.B(), "14")), network)
        val view = CrackleMediationAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }
        view.loadAd()
        await("load") { "loaded" in events }
        assertTrue(view.getView() === (network.lastAd as List<*>)[0])
        view.destroy()
        assertEquals(listOf("loadBannerAd", "destroyBannerAd"), network.calls)
    }

    @Test
    fun mediationBannerReportsNoFillBeforeItIsDestroyed() {
        network.noFill = true
        join(listOf(unit(AdFormat.B(), "14")), network)
        CrackleMediationAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }.loadAd()
        await("no fill") { events.isNotEmpty() }
        assertEquals(listOf("failed:No Fill"), events)
    }

    @Test
    fun nativeAndUnifiedAdsReachTheirCallbacks() {
        join(listOf(unit(AdFormat.N, "14"), unit(AdFormat.U(), "14")), network)
        CrackleAdLoader.Builder(context).forNativeAd { events += "native:${it.networkName}" }.withCrackleListener(viewListener).build().loadAd()
        await("native") { events.size == 2 }
        CrackleAdLoader.Builder(context).forNativeAd { events += "native" }.forCrackleAdView({ events += "view:${it.childCount}" }, AdSize.BANNER)
            .withCrackleListener(viewListener).build().loadAd()
        await("unified") { events.size == 4 }
        assertEquals(listOf("loaded", "native:14", "loaded", "view:1"), events)
        assertEquals(listOf("loadNativeAd", "loadUnifiedAd"), network.calls)
    }

    @Test
    fun fullScreenNativeCountsDownThenRewardsOnClose() {
        network.fullScreenNative = true
        join(listOf(unit(AdFormat.R, "14")), network)
        val ad = CrackleRewardedAd(context).apply { setListener(appListener); setRewardedListener(rewardListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(context.packageManager.resolveActivity(started, 0))
        val screen = Robolectric.buildActivity(CrackleFullScreenActivity::class.java, started).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2 s", screen.get().timerView!!.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        screen.get().timerView!!.performClick()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        assertEquals(listOf("loaded", "displayed", "dismissed", "rewarded"), events)
        assertEquals(listOf("loadRewardedAd", "showRewardedAd", "destroyNativeAd"), network.calls)
    }
}
