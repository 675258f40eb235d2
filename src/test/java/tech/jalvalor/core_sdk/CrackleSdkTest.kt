/*
 * Exercises SDK startup under Robolectric against a local HTTP server. The server answers the
 * config path with the status and body a test chooses, and logs each request's query string. Each
 * test stores a saved config, puts crackle_key into the app's manifest meta-data, clears the
 * start-once flags by reflection and calls CrackleSdk.initialize. It then polls with await while
 * draining the main looper. The SdkConfig and AdManager SSP maps are emptied before each test, and
 * Firebase apps are deleted after it, because both live in process-wide objects that outlast a
 * single test.
 */
package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.FirebaseBootstrap
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore

@RunWith(RobolectricTestRunner::class)
class CrackleSdkTest {
    private lateinit var context: Application
    private lateinit var server: HttpServer
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * it.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    /**
     * The handler reads status and body again on each request, so a test sets them before it
     * starts the SDK.
     */
    private var status = 200
    private var body = ""

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
        // Port 0 lets the OS pick a free port, which is then written into the crackle_config_host
        // meta-data so the SDK's config requests reach this server.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/user-module/v4/getAppIdAdUnitsMap") { exchange ->
                requests += exchange.requestURI.query
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(status, bytes.size.toLong().coerceAtLeast(1))
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        metaData().putString("crackle_config_host", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() {
        server.stop(0)
        // Deletes every FirebaseApp present, so a Firebase app started in one test is not left
        // over for the next.
        FirebaseApp.getApps(context).forEach { it.delete() }
    }

    private fun metaData(): Bundle {
        // The mutable package info lets the test edit the meta-data the SDK reads; that Bundle is
        // null when the manifest declares none, so an empty one is put in first.
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        if (info.metaData == null) info.metaData = Bundle()
        return info.metaData
    }

    /**
     * Polls every 20 ms, idling the main looper on each pass so posted callbacks run, and throws
     * an AssertionError naming what it waited for after 10 s.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private val future get() = System.currentTimeMillis() + 3_600_000

    /** Starts the SDK as a fresh process does, with [stored] as the config saved by an earlier start. */
    private fun start(stored: String, crackleKey: String, ran: MutableList<String>, callback: String = "first") {
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig(stored) }
        metaData().putString("crackle_key", crackleKey)
        // Clearing the private initStarted flag, together with FirebaseBootstrap.initialized,
        // makes the next initialize act as a new process's first call.
        CrackleSdk::class.java.getDeclaredField("initStarted").apply { isAccessible = true }
            .let { (it.get(CrackleSdk) as AtomicBoolean).set(false) }
        FirebaseBootstrap.initialized.set(false)
        CrackleSdk.initialize(context) { ran += callback }
    }

    @Test
    fun initializeInitializesTheEnabledSspThenRunsQueuedCallbacksOnce() {
        body = """{"d":["14"],"e":$future}"""
        val ran = Collections.synchronizedList(mutableListOf<String>())
        // crackle_key carries an s6 entry besides s14, and the assertion below checks that only
        // SSP 14 is started; the second initialize arrives while startup runs, and both callbacks
        // run once, in call order.
        start("""{"d":["14"],"e":$future}""", "s14=app~1~~~s6=fyber-app", ran)
        CrackleSdk.initialize(context) { ran += "second" }
        await("queued callbacks") { ran.size == 2 }

        assertEquals(setOf("14"), SdkConfig.sspMap.keys)
        assertEquals(listOf("first", "second"), ran)
        // Once startup has finished, a new callback runs before initialize returns, since the list
        // is checked with no await.
        CrackleSdk.initialize(context) { ran += "third" }
        assertEquals(listOf("first", "second", "third"), ran)
    }

    @Test
    fun aFirstStartRunsOnTheConfigDownloadedFromTheSettingHost() {
        // The body also carries a zz field, and the assertions pass only if parsing gets past it;
        // with "{}" stored, the config has to come from the server, and the saved units then hold
        // the body's app-key, 0.5 and 3000 values.
        body = """{"j":"app-key","d":["14"],"e":$future,"b":[{"a":"Banner","b":"/1/x_2_3_4_5","f":0.5,"h":["14"],"aq":3000}],"zz":1}"""
        SdkConfig.defaultKey = "de"
        val ran = Collections.synchronizedList(mutableListOf<String>())
        start("{}", "s14=app~1", ran)
        await("callback") { ran.isNotEmpty() }
        // The query carries the package name and the country taken from SdkConfig.defaultKey, here
        // de; single also proves that exactly one request was made.
        assertTrue(requests.single().contains("appId=${context.packageName}"))
        assertTrue(requests.single().contains("country=de"))
        assertEquals(setOf("14"), SdkConfig.sspMap.keys)
        val saved = runBlocking { SdkPreferenceStore(context).getAdUnits() }
        assertEquals("app-key", saved.appKey)
        assertEquals(0.5, saved.adUnits.single().floorPrice, 0.0)
        assertEquals(3000L, saved.adUnits.single().timeoutMs)
    }

    @Test
    fun aRemoteConfigValueOfTheFirebaseProjectStartsTheSspsItNames() {
        // The config endpoint answers 500, and the empty requests list at the end shows it is
        // never called; the config comes instead from the Remote Config value set for
        // crackle-project, the same project string that crackle_key carries.
        status = 500
        FirebaseRemoteConfig.serverValues("crackle-project")["csd_1_1_6"] = """{"d":["14"],"r":"exp","e":$future}"""
        val ran = Collections.synchronizedList(mutableListOf<String>())
        start("{}", "fai=1:42:android:0a~~~fak=api-key~~~fpi=crackle-project~~~s14=app~1", ran)
        await("callback") { ran.isNotEmpty() }
        assertEquals("exp", SdkConfig.config.experiment)
        assertEquals(setOf("14"), SdkConfig.sspMap.keys)
        assertEquals("exp", runBlocking { SdkPreferenceStore(context).getAdUnits() }.experiment)
        assertEquals(emptyList<String>(), requests)
    }

    @Test
    fun aNewRegionDownloadsTheConfigForItOnce() {
        body = "{}"
        SdkConfig.defaultKey = "default"
        // FR and fr count as one region, so the test expects a single request, with the country in
        // upper case.
        AdManager.updateRegion(context, "FR")
        AdManager.updateRegion(context, "fr")
        await("request") { requests.isNotEmpty() }
        // The pause gives a second request time to arrive before the count is checked.
        Thread.sleep(300)
        assertEquals(1, requests.size)
        assertTrue(requests.single().contains("country=FR"))
    }

    @Test
    fun failedConfigFetchKeepsTheCurrentConfig() {
        status = 500
        body = "down"
        val current = AdConfig(j = "kept")
        SdkConfig.config = current
        // ErrorReporter2.initialize is what sends the config request in this test, as the await on
        // requests shows.
        ErrorReporter2.initialize(context)
        await("request") { requests.isNotEmpty() }
        Thread.sleep(300)
        // Identity, not equality, shows that the failed fetch left the very same AdConfig object
        // in place.
        assertTrue(SdkConfig.config === current)
    }
}
