/*
 * Shared setup for the GMA-path ad tests. resetSdk marks startup as begun and empties the SDK's
 * maps, caches and queued callbacks. startWithGma then writes a stored config for the given units,
 * puts crackle_key into the manifest meta-data, clears the start flags and calls
 * CrackleSdk.initialize, waiting until every listed SSP is up. The listeners append to events,
 * which tests compare in order. releaseSdk puts back the no-fill switches, flags and timings that
 * tests change.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Application
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.AdConfigSerializer
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CacheTimings
import tech.jalvalor.core_sdk.core.GamParameters
import tech.jalvalor.core_sdk.core.Item
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

abstract class AdTestBase {
    protected val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Synchronized so that appends from any thread do not race with the test's reads in await.
     */
    protected val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * A per-instance tag from 0 to 99999 keeps unit ids apart across tests, since AdStats outlives
     * each test; for example, a unit whose format name starts with R gets /1/R4217_2_3_4_5 when
     * the tag is 4217.
     */
    private val unitTag = "${System.nanoTime() % 100000}"

    protected val appListener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed:${adsError.message}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "notShown:${adsError.message}" }
    }
    protected val viewListener = object : CrackleAdViewAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed:${adsError.message}" }
        override fun onAdClicked() { events += "clicked" }
    }
    protected val rewardListener = CrackleUserRewardListener { events += "rewarded" }

    /**
     * Reads a private AtomicBoolean of the CrackleSdk object by reflection.
     */
    private fun sdkFlag(name: String) = CrackleSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.get(CrackleSdk) as AtomicBoolean
    private fun startFlag() = sdkFlag("initStarted")

    protected fun unit(format: AdFormat, vararg ssps: String, setup: AdUnitInfo.() -> Unit = {}) =
        AdUnitInfo(a = format.name, b = "/1/${format.name.first()}${unitTag}_2_3_4_5", h = ssps.toMutableList()).apply(setup)

    /**
     * Starts the SDK as an app does, with the stored config of [units]: the GMA adapter (AdManagerSsp) heads each unit's
     * waterfall, and the SSPs a unit names follow it, their keys added to crackle_key by [keys].
     */
    protected fun startWithGma(vararg units: AdUnitInfo, cacheInterval: Long = 0, keys: String = "") {
        // Mutates the given units: SSP 14 goes to the head of each h list, and q is set to one
        // Item for it; passing the same unit twice would put 14 into its list twice.
        units.forEach { it.h.add(0, "14"); it.q = mutableListOf(Item("14", 0.8)) }
        // d lists each SSP the units name once, and the await below expects all of them in sspMap;
        // e is set one hour ahead.
        val config = AdConfig(b = units.toMutableList(), c = cacheInterval, d = units.flatMap { it.h }.distinct().toMutableList(),
            e = System.currentTimeMillis() + 3_600_000)
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(Json.encodeToString(AdConfigSerializer, config)) }
        // Cleared so that the startup caching runs again for this config.
        sdkFlag("cachingStarted").set(false)
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        // The meta-data is replaced, so crackle_key holds only SSP 14's entry plus any keys a test
        // passes, such as ~~~s5=MB-KEY.
        info.metaData = Bundle().apply { putString("crackle_key", "s14=app~1$keys") }
        // resetSdk kept this flag set, and clearing it just before initialize lets this call start
        // the SDK afresh.
        startFlag().set(false)
        var ready = false
        CrackleSdk.initialize(context) { ready = true }
        await("init") { ready && SdkConfig.sspMap.keys.containsAll(config.d) }
    }

    @Before
    fun resetSdk() {
        // initStarted stays true until startWithGma clears it.
        startFlag().set(true)
        CrackleSdk.initializeFunctions.clear()
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        SdkConfig.cacheAd.clear()
        SdkConfig.pendingAds.clear()
    }

    @After
    fun releaseSdk() {
        startFlag().set(false)
        MobileAds.noFill = false
        MobileAds.noFillUnits.clear()
        SdkConfig.flags = GamParameters(false, false)
        SdkConfig.timings = CacheTimings()
    }

    protected fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events $events")
            // idleFor advances the looper clock by 10 ms on each pass, so delayed posts fall due
            // as well as ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
