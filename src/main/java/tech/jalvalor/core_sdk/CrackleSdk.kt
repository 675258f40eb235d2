/*
 * Coordinates SDK start-up. initialize queues caller callbacks and launches CrackleSdkInitializer,
 * while initSsps starts each named adapter with an SspInitTask that later calls onSspInitialized.
 * That path records the adapter in SdkConfig.sspMap, prunes unconfigured names, and has
 * triggerInit drain the queued callbacks and possibly schedule caching once. SdkConfig.sspMap and
 * initializeFunctions are shared across threads, each guarded by its own monitor, and triggerInit
 * takes the map's monitor before the queue's.
 */
package tech.jalvalor.core_sdk

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.ActivityCallbacks
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitHelper
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CrackleSdkInitializer
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.core.sspAdapters
import tech.jalvalor.core_sdk.ssp.SSP

object CrackleSdk {

    // Initialization phase - Singleton Pattern :: === [[ START ]] ===
    private val initStarted = AtomicBoolean(false)

    /**
     * Set when caching is scheduled, so cacheAds runs at most once; it stays false while
     * cacheInterval is 0.
     */
    private val cachingStarted = AtomicBoolean(false)

    /**
     * Callbacks wait here for the first initialized SSP; once the list is drained, initialize runs
     * new callbacks immediately.
     */
    val initializeFunctions = Collections.synchronizedList(mutableListOf<Runnable>())

    fun onSspInitialized(
        context: Context,
        ssp: SSP
    ) {
        try {
            synchronized(SdkConfig.sspMap) {
                SdkConfig.sspMap[ssp.name] = ssp
            }
            // Pruning before triggerInit stops an unlisted adapter from counting: with sspNames
            // ["9"], an initialized "12" is added then removed, so the callbacks stay queued.
            removeUninitializedSsps()
            triggerInit(context)
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "onSspInitialized_EXCEPTION")
        }
    }

    fun triggerInit(context: Context) {
        try {
            synchronized(SdkConfig.sspMap) {
                if (SdkConfig.sspMap.isNotEmpty()) {
                    // Callbacks run in queue order on the calling thread while both locks are
                    // held, and each is removed only after it returns.
                    synchronized(initializeFunctions) {
                        val iterator = initializeFunctions.iterator()
                        while (iterator.hasNext()) {
                            val initFunction = iterator.next()
                            initFunction.run()
                            iterator.remove()
                        }
                    }
                    // Only the first caching-capable SSP is checked, and the loop breaks even when
                    // cacheInterval is 0, so a later trigger can try again.
                    if (!cachingStarted.get()) {
                        if (SdkConfig.sspMap.isNotEmpty()) {
                            for (sspMap in SdkConfig.sspMap) {
                                if (sspMap.value.isCachingSupported()) {
                                    if (SdkConfig.config.cacheInterval != 0L) {
                                        cachingStarted.set(true)
                                        cacheAds(context)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "TRIGGER_INIT_EXCEPTION")
        }
    }

    /**
     * The view is handed to every adapter in AdManager.sspMap, which is a separate map from
     * SdkConfig.sspMap.
     */
    fun initWebViewForAds(view: WebView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false

        AdManager.sspMap.values.forEach { it.registerWebView(view) }
    }

    fun initialize(
        context: Context,
        function: Runnable
    ) {
        try {
            // getAndSet inside the queue lock lets exactly one caller see false, and that caller's
            // callback is queued before any later caller can inspect the queue.
            if (!synchronized(initializeFunctions) {
                    initStarted.getAndSet(true).also { if (!it) initializeFunctions.add(function) }
                }) // First call: queue the callback and start initialization
            {
                SdkConfig.valueRef.set(context.packageName)
                sspAdapters.forEach(AdManager::addSsp)
                AdStats.referenceTime.set(System.currentTimeMillis())

                val app = context.applicationContext as? Application
                app?.registerActivityLifecycleCallbacks(ActivityCallbacks())

                val lifecycleOwner = ProcessLifecycleOwner.get()
                lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    CrackleSdkInitializer(context).start()
                }
            } else {
                // An empty queue means triggerInit already drained it, so the callback runs now;
                // otherwise it waits for the drain.
                synchronized(initializeFunctions) {
                    if (initializeFunctions.isEmpty()) {
                        function.run()
                    } else {
                        initializeFunctions.add(function)
                    }
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "INIT_EXCEPTION")
        }
    }
    // === [[ END ]] ===

    fun removeUninitializedSsps() {
        try {
            synchronized(SdkConfig.sspMap) {
                // Drops every entry whose name is not listed in config.sspNames.
                val iterator = SdkConfig.sspMap.keys.iterator()
                while (iterator.hasNext()) {
                    val sspName = iterator.next()
                    if (sspName !in SdkConfig.config.sspNames) {
                        iterator.remove()
                    }
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "removeSSPIfInitialized_EXCEPTION")
        }
    }


    private fun cacheAds(context: Context) {
        try {
            SdkConfig.config.adUnits.forEach { unitInfo ->
                if (unitInfo.copies > 0) {
                    repeat(unitInfo.copies) {
                        SdkConfig.handler.postDelayed({ runCacheAd(unitInfo, context) }, unitInfo.delayMs)
                    }
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "CACHE_ADS_EXCEPTION")
        }
    }

    private fun runCacheAd(
        adUnitInfo: AdUnitInfo,
        context: Context
    ) {
        AdUnitHelper.loadAdByType(adUnitInfo, context)
    }


    fun initSsps(
        context: Context,
        sspList: List<String>
    ) {
        try {
            // The key prefers config.appKey, then the manifest's crackle_key meta-data, then an
            // empty string; names missing from AdManager.sspMap are skipped.
            sspList.forEach { sspName ->
                val key = SdkConfig.config.appKey.takeIf { it.isNotEmpty() }
                    ?: context.packageManager?.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )?.metaData?.getString("crackle_key") ?: ""
                val ssp = AdManager.sspMap[sspName]
                if (ssp != null) {
                    // This prefix goes to both SdkConfig parse calls. Names 9, 12 and 15 map to
                    // s2=, s5= and s6=, and any other name N gives sN=, so 3 gives s3=.
                    val spaceRef = when (ssp.name) {
                        "9" -> "s2="
                        "12" -> "s5="
                        "15" -> "s6="
                        else -> "s${ssp.name}="
                    }

                    // SspInitTask is the completion callback, which routes this adapter back
                    // through onSspInitialized into triggerInit.
                    ssp.init(
                        context,
                        SdkConfig.parseCrackleValue(key, spaceRef),
                        SdkConfig.parseClassPathValue(SdkConfig.config.classPathData, spaceRef),
                        CrackleInitializationInfo(),
                        SspInitTask(context, ssp)
                    )
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.logException(t.stackTraceToString(), "addSSPAfterAPICall_EXCEPTION")
        }
    }
}
