/*
 * Drives each ad format through the GMA path. A test starts the SDK with one stored unit via
 * startWithGma, loads and shows the ad on a Robolectric activity, and compares, in order, the
 * events the base class's listeners logged. Shown ads are expected to report a click between
 * displayed and dismissed. Banner tests also check the views placed in the container. The
 * full-screen native test builds the started activity itself from the intent that showAd fired.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import java.time.Duration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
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
    /**
     * Lazy, so only the tests that show an ad build the activity.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun rewardedInterstitialLoadsShowsAndRewards() {
        startWithGma(unit(AdFormat.RI))
        val ad = CrackleRewardedInterstitialAd(context).apply { setListener(appListener); setRewardedListener(rewardListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        // The reward arrives after the click and before dismissal.
        assertEquals(listOf("loaded", "displayed", "clicked", "rewarded", "dismissed"), events)
    }

    @Test
    fun interstitialLoadsAndShowsAndIsCounted() {
        val unit = unit(AdFormat.I)
        startWithGma(unit)
        val ad = CrackleInterstitialAd(context).apply { setListener(appListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        assertTrue(ad.isReady)
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
        // AdStats is shared by the whole process, but unit ids carry a per-instance tag, so single
        // finds only this test's unit and fails if it is missing or recorded twice.
        val stats = AdStats.session.dailyStats.flatMap { it.adUnits }.single { it.adUnitId == unit.b }
        // One load and one show give one request, one load and one impression.
        assertEquals(listOf(1L, 1L, 1L), listOf(stats.counts.requests, stats.counts.loads, stats.counts.impressions))
    }

    @Test
    fun appOpenLoadsAndShows() {
        startWithGma(unit(AdFormat.AO))
        val ad = CrackleAppOpenAd(context).apply { setListener(appListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        await("dismiss") { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
    }

    @Test
    fun bannerViewShowsTheAdReportsItRefreshesAndDestroys() {
        startWithGma(unit(AdFormat.B()) { aw = 30 })
        val view = CrackleAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }
        view.loadAd()
        await("load") { "loaded" in events && view.childCount == 1 }
        val first = view.getChildAt(0)
        assertTrue(first is AdManagerAdView)
        // The refresh is awaited only after 5.1 s of real time and 30 s of main-looper time have
        // passed, and the await requires a child other than the first one, not just any child.
        Thread.sleep(5_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        await("refresh") { view.childCount == 1 && view.getChildAt(0) !== first }
        view.destroy()
        assertEquals(0, view.childCount)
        // Two loaded events, from the first load and from the refresh; destroy then leaves the
        // container empty.
        assertEquals(listOf("loaded", "loaded"), events)
    }

    @Test
    fun mediationBannerHandsOutTheLoadedView() {
        startWithGma(unit(AdFormat.B()))
        val view = CrackleMediationAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }
        view.loadAd()
        await("load") { "loaded" in events }
        // getView returns the AdManagerAdView that was loaded.
        assertTrue(view.getView() is AdManagerAdView)
        view.destroy()
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun mediationBannerReportsNoFillBeforeItIsDestroyed() {
        MobileAds.noFill = true
        startWithGma(unit(AdFormat.B()))
        CrackleMediationAdView(context).apply { setAdSizes(AdSize.BANNER); setListener(viewListener) }.loadAd()
        await("no fill") { events.isNotEmpty() }
        // With MobileAds.noFill set, the only event expected is the No Fill failure.
        assertEquals(listOf("failed:No Fill"), events)
    }

    @Test
    fun nativeAndUnifiedAdsReachTheirCallbacks() {
        startWithGma(unit(AdFormat.N), unit(AdFormat.U()))
        // This loader asks only for native ads and gets loaded, then native; the next one also
        // accepts a banner view and gets loaded, then the view callback with one child inside. The
        // waits count total events: two after the first loader and four after the second.
        CrackleAdLoader.Builder(context).forNativeAd { events += "native" }.withCrackleListener(viewListener).build().loadAd()
        await("native") { events.size == 2 }
        CrackleAdLoader.Builder(context).forNativeAd { events += "native" }.forCrackleAdView({ events += "view:${it.childCount}" }, AdSize.BANNER)
            .withCrackleListener(viewListener).build().loadAd()
        await("unified") { events.size == 4 }
        assertEquals(listOf("loaded", "native", "loaded", "view:1"), events)
    }

    @Test
    fun fullScreenNativeCountsDownThenRewardsOnClose() {
        // AdManagerSsp's rewarded and interstitial requests go unfilled, its native one ("_1_CF") fills
        MobileAds.noFillUnits += listOf("_1_C", "_1_CI")
        startWithGma(unit(AdFormat.R) { at = 2 })
        val ad = CrackleRewardedAd(context).apply { setListener(appListener); setRewardedListener(rewardListener) }
        ad.loadAd()
        await("load") { "loaded" in events }
        ad.showAd(activity)
        // showAd starts an activity, and resolveActivity shows its intent names a component the
        // manifest declares; the test then builds CrackleFullScreenActivity from that intent
        // itself.
        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(context.packageManager.resolveActivity(started, 0))
        val screen = Robolectric.buildActivity(CrackleFullScreenActivity::class.java, started).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The timer first reads "2 s"; after 3 s of looper time, a click on it finishes the
        // screen.
        assertEquals("2 s", screen.get().timerView!!.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        screen.get().timerView!!.performClick()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        // The reward comes after dismissed, so it is given on close.
        assertEquals(listOf("loaded", "displayed", "dismissed", "rewarded"), events)
    }
}
