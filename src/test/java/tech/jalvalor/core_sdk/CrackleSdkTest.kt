package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.Collections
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
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleSdkInitializer
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.FirebaseAppSettingsLoader
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkPreferenceStore
import tech.jalvalor.core_sdk.ssp.SSP

@RunWith(RobolectricTestRunner::class)
class CrackleSdkTest {
    private lateinit var context: Application
    private lateinit var server: HttpServer
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private var status = 200
    private var body = ""

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        SdkConfig.sspMap.clear()
        AdManager.sspMap.clear()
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
    fun tearDown() = server.stop(0)

    private fun metaData(): Bundle {
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        if (info.metaData == null) info.metaData = Bundle()
        return info.metaData
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun fakeSsp(name: String, inits: MutableList<String>): SSP =
        Proxy.newProxyInstance(SSP::class.java.classLoader, arrayOf(SSP::class.java)) { _, method, args ->
            when (method.name) {
                "getName" -> name
                "init" -> {
                    inits += args[1] as String
                    @Suppress("UNCHECKED_CAST")
                    (args[4] as () -> Unit)()
                }
                else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as SSP

    @Test
    fun initializeRegistersAndInitializesEnabledSspThenRunsQueuedCallbacksOnce() {
        body = """{"d":["77"],"e":${System.currentTimeMillis() + 3_600_000}}"""
        runBlocking { SdkPreferenceStore(context).fetchAndSaveApiConfig("""{"d":["77","88"],"e":${System.currentTimeMillis() + 3_600_000}}""") }
        metaData().putString("crackle_key", "s77=KEY77~~~s88=KEY88~~~s99=KEY99")
        val inits77 = Collections.synchronizedList(mutableListOf<String>())
        val inits99 = Collections.synchronizedList(mutableListOf<String>())
        AdManager.addSsp(fakeSsp("77", inits77))
        AdManager.addSsp(fakeSsp("99", inits99))
        val ran = Collections.synchronizedList(mutableListOf<String>())

        CrackleSdk.initialize(context) { ran += "first" }
        CrackleSdk.initialize(context) { ran += "second" }
        await("queued callbacks") { ran.size == 2 }

        assertEquals(listOf("KEY77"), inits77)
        assertEquals(emptyList<String>(), inits99)
        assertEquals(setOf("77"), SdkConfig.sspMap.keys)
        assertEquals(listOf("first", "second"), ran)
        CrackleSdk.initialize(context) { ran += "third" }
        assertEquals(listOf("first", "second", "third"), ran)
    }

    @Test
    fun configIsFetchedFromTheSettingHostSavedAndReadByTheNextStart() {
        body = """{"j":"app-key","d":["5"],"b":[{"a":"Banner","b":"/1/x_2_3_4_5","f":0.5,"h":["5"],"aq":3000}],"zz":1}"""
        SdkConfig.defaultKey = "de"
        ErrorReporter2.initialize(context)
        await("config") { SdkConfig.config.appKey == "app-key" }
        assertTrue(requests.single().contains("appId=${context.packageName}"))
        assertTrue(requests.single().contains("country=de"))
        assertEquals(0.5, SdkConfig.config.adUnits.single().floorPrice, 0.0)

        SdkConfig.config = AdConfig2()
        runBlocking { CrackleSdkInitializer(context).start() }
        assertEquals("app-key", SdkConfig.config.appKey)
        assertEquals(3000L, SdkConfig.config.adUnits.single().timeoutMs)
        assertEquals(listOf("5"), SdkConfig.config.adUnits.single().sspNames)
    }

    @Test
    fun remoteConfigSettingsSaveTheConfigAndInitializeTheSspsItAdds() {
        metaData().putString("crackle_key", "s55=KEY55")
        val inits = Collections.synchronizedList(mutableListOf<String>())
        AdManager.addSsp(fakeSsp("55", inits))
        SdkConfig.config = AdConfig2()
        runBlocking { FirebaseAppSettingsLoader(context, """{"d":["55"],"r":"exp"}""", "[]").load() }
        assertEquals("exp", SdkConfig.config.experiment)
        assertEquals(listOf("KEY55"), inits)
        assertTrue(SdkConfig.sspMap.containsKey("55"))
        assertEquals("exp", runBlocking { SdkPreferenceStore(context).getAdUnits() }.experiment)
    }

    @Test
    fun aNewRegionDownloadsTheConfigForItOnce() {
        body = "{}"
        SdkConfig.defaultKey = "default"
        AdManager.updateRegion(context, "FR")
        AdManager.updateRegion(context, "fr")
        await("request") { requests.isNotEmpty() }
        Thread.sleep(300)
        assertEquals(1, requests.size)
        assertTrue(requests.single().contains("country=FR"))
    }

    @Test
    fun failedConfigFetchKeepsTheCurrentConfig() {
        status = 500
        body = "down"
        val current = AdConfig2(j = "kept")
        SdkConfig.config = current
        ErrorReporter2.initialize(context)
        await("request") { requests.isNotEmpty() }
        Thread.sleep(300)
        assertTrue(SdkConfig.config === current)
    }
}
