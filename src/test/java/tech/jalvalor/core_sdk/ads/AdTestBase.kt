package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidListener
import tech.jalvalor.core_sdk.core.CacheTimings
import tech.jalvalor.core_sdk.core.GamParameters
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.core.SdkSettings2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/** A network that the SDK joins through SSP.init; it fills every load at [price] unless [noFill]. */
class FakeNetwork(private val name: String, var price: Double = 1.0, var bid: Double? = null) {
    var noFill = false
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    var lastUnitId = ""
    var fullScreenNative = false
    var minutes = 30
    val shown: MutableList<Any?> = Collections.synchronizedList(mutableListOf())

    val ssp = Proxy.newProxyInstance(SSP::class.java.classLoader, arrayOf(SSP::class.java)) { _, method, args ->
        val a = args ?: emptyArray()
        if (method.name.startsWith("load") || method.name.startsWith("show") || method.name.startsWith("destroy") || method.name == "getBid") calls += method.name
        when (method.name) {
            "getName" -> return@newProxyInstance name
            "isBidSupported" -> return@newProxyInstance bid != null
            "isCachingSupported", "isFSNSupported", "isAdAttributionEnabled" -> return@newProxyInstance false
            "init" -> @Suppress("UNCHECKED_CAST") (a[4] as () -> Unit)()
            "getBid" -> (a[7] as BidListener).onSuccess(AdResult(bid!!, System.currentTimeMillis() + 60_000, adUnitId = "bid-$name", sspName = name))
            "loadInterstitialAd" -> load(a, AdFormat.I, "interstitial")
            "loadRewardedAd" -> load(a, AdFormat.R, if (fullScreenNative) CrackleNativeAd("fsn", name) else "rewarded")
            "loadRewardedInterstitialAd" -> load(a, AdFormat.RI, "rewarded interstitial")
            "loadAppOpenAd" -> load(a, AdFormat.AO, "app open")
            "loadBannerAd" -> load(a, (a[2] as List<*>)[0] as AdFormat, listOf(FrameLayout(a[0] as Application), name), 3, 12)
            "loadUnifiedAd" -> load(a, (a[2] as List<*>)[0] as AdFormat, listOf(FrameLayout(a[0] as Application), name), 3, 12)
            "loadNativeAd" -> load(a, AdFormat.N, CrackleNativeAd("native", name), 2)
            "showInterstitialAd", "showAppOpenAd" -> show(a, null)
            "showRewardedAd", "showRewardedInterstitialAd" -> if (a[1] is CrackleNativeAd) {
                AdManager.showFullScreenAd(a[0] as Activity, FrameLayout(a[0] as Activity), a[2] as CrackleAdListener, 2, a[1]!!, name, a[3] as CrackleUserRewardListener)
            } else show(a, a[3] as CrackleUserRewardListener)
        }
        if (method.returnType == Boolean::class.javaPrimitiveType) true else null
    } as SSP

    private fun load(a: Array<Any?>, format: AdFormat, ad: Any, listenerAt: Int = 2, unitAt: Int = a.size - 1) {
        val listener = a[listenerAt]
        val loaded: (Double) -> Unit = if (listener is CrackleAdListener) listener::onAdLoaded else (listener as CrackleAdViewAdListener)::onAdLoaded
        val failed: (AdsError) -> Unit = if (listener is CrackleAdListener) listener::onAdFailedToLoad else (listener as CrackleAdViewAdListener)::onAdFailedToLoad
        lastUnitId = a[1] as String
        Handler(Looper.getMainLooper()).post {
            if (noFill) return@post failed(AdErrors.noFill)
            AdManager.cacheAd(a[0] as Application, name, format, ad, minutes, a[unitAt] as String, CrackleAd(price, 0, 0), "")
            loaded(price)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(a: Array<Any?>, reward: CrackleUserRewardListener?) {
        shown += a[1]
        val listener = a[2] as CrackleAdListener
        val at = if (reward == null) 3 else 4
        (a[at] as () -> Unit)()
        (a[at + 1] as (Double) -> Unit)(0.5)
        listener.onAdDisplayed()
        reward?.onUserRewarded(CrackleReward())
        listener.onAdDismissed()
    }
}

abstract class AdTestBase {
    protected val context: Application = RuntimeEnvironment.getApplication()
    protected val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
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

    private fun sdkFlag(name: String) = CrackleSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.get(CrackleSdk) as AtomicBoolean
    private fun startFlag() = sdkFlag("initStarted")

    protected fun unit(format: AdFormat, vararg ssps: String, setup: AdUnitInfo.() -> Unit = {}) =
        AdUnitInfo(a = format.name, b = "/1/${format.name.first()}${unitTag}_2_3_4_5", h = ssps.toMutableList()).apply(setup)

    /** The config the SDK would download, and the networks it would initialize from it. */
    protected fun join(units: List<AdUnitInfo>, vararg networks: FakeNetwork) {
        SdkConfig.config = AdConfig2(d = networks.map { it.ssp.name }.toMutableList(), b = units.toMutableList())
        networks.forEach { n -> n.ssp.init(context, "", "", SdkSettings2()) { CrackleSdk.onSspInitialized(context, n.ssp) } }
    }

    /** Starts the SDK as an app does, with the stored config of [units] enabling the GMA adapter (ZZS14). */
    protected fun startWithGma(vararg units: AdUnitInfo, cacheInterval: Long = 0) {
        val json = units.joinToString(",") { """{"a":"${it.a}","b":"${it.b}","h":["14"],"q":[{"a":"14","b":0.8}],"ai":${it.ai},"aw":${it.aw}}""" }
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig("""{"d":["14"],"c":$cacheInterval,"e":${System.currentTimeMillis() + 3_600_000},"b":[$json]}""") }
        sdkFlag("cachingStarted").set(false)
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        info.metaData = Bundle().apply { putString("crackle_key", "s14=app~1") }
        startFlag().set(false)
        var ready = false
        CrackleSdk.initialize(context) { ready = true }
        await("init") { ready }
    }

    @Before
    fun resetSdk() {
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
        SdkConfig.flags = GamParameters(false, false)
        SdkConfig.timings = CacheTimings()
    }

    protected fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events $events")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
