/*
 * Loads stored SDK state from SdkPreferenceStore into the shared singletons (SdkConfig,
 * BidCacheUpdater, FrequencyCapManager, AdStats), then runs the start-up sequence against that
 * state. The sequence is: trigger CrackleSdk, chain a crash handler when reporting is on, prune
 * old session entries, resolve the key, initialise each enabled SSP and Firebase, and launch a
 * background settings sync. The order matters, because the reporting flag, the key and the enabled
 * SSP names are all read from the config loaded first. Each stage has its own try block that
 * reports failures under its own tag, so one failing stage does not stop the later ones.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleSdk

/**
 * Internal SDK initializer that handles the actual initialization logic.
 */
class CrackleSdkInitializer(private val context: Context) {

    /**
     * Initialize the SDK internally.
     * This is a suspend function.
     */
    suspend fun start() {
        // This outer try catches what the inner blocks do not, such as SdkPreferenceStore
        // construction or the manifest lookup, so start never throws to its caller.
        try {
            val dataStorage = SdkPreferenceStore(context)
            // If any getter throws, the assignments after it are skipped and those singletons keep
            // the values they already held, while initialisation carries on.
            try {
                SdkConfig.defaultKey = dataStorage.getCountryCode(context)
                SdkConfig.config = dataStorage.getAdUnits()
                SdkConfig.timings = dataStorage.getServerInfo()
                SdkConfig.counters = dataStorage.getUserInfo()
                BidCacheUpdater.cacheBids(dataStorage.getInAppBid())
                FrequencyCapManager.cache = dataStorage.getFreqCap()
                AdStats.session = dataStorage.getSdkData()
                AdStats.inHouseStats = dataStorage.getServerData()
            } catch (e: Throwable) {
                ErrorReporter.reportError(
                    e.stackTraceToString(), "GETTING_LOCAL_DATA_EXCEPTION"
                )
            }

            // The app is named by its package, as in the config download (AdUnitsApi).
            AdStats.session.appId = context.packageName

            // This runs only after the stored config is applied and appId is set.
            CrackleSdk.triggerInit(context)

            try {
                if (SdkConfig.config.reportingEnabled) {
                    // The current handler is captured before it is replaced, so the new handler
                    // can forward to it and existing crash handling still runs.
                    val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler { thread: Thread, throwable: Throwable ->
                        handleUncaughtException(existingHandler, thread, throwable)
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.reportError(
                    e.stackTraceToString(), "UncaughtExceptionHandler_SETUP_EXCEPTION"
                )
            }



            try {
                // Keep only the stored entries that are at most 15 days old
                val recentEntries = AdStats.session.entries.toList().filter {
                    SdkUtils.isDateWithinDays(15, it.date)
                }
                AdStats.session.entries = recentEntries.toMutableList()
            } catch (e: Throwable) {
                ErrorReporter.reportError(
                    e.stackTraceToString(), "REMOVED_DATA_EXCEPTION"
                )
            }


            // The appKey from the config wins; only when it is empty is the manifest meta-data
            // "crackle_key" used, and "" when that is also absent.
            var crackleKey = SdkConfig.config.appKey
            if (crackleKey.isEmpty()) {
                val metaBundleAdmob = context.packageManager?.getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )?.metaData
                crackleKey = metaBundleAdmob?.getString("crackle_key") ?: ""
            }

            // Registered SSPs that are enabled in the current config
            val enabledSSPsList = AdManager.sspMap.toList().filter { (_, ssp) ->
                SdkConfig.config.enabledSspNames.contains(ssp.name)
            }

            try {
                for (sspPair in enabledSSPsList) {
                    val (sspIndex, ssp) = sspPair
                    // This maps the SSP index to the prefix used to look up its values, e.g. index
                    // "12" reads "s5=" while index "3" reads "s3=".
                    val symbol = when (sspIndex) {
                        "9" -> "s2"
                        "12" -> "s5"
                        "15" -> "s6"
                        else -> "s$sspIndex"
                    }

                    // Every SSP shares this one try, so a throw from any init skips the remaining
                    // SSPs, Firebase and the sync.
                    ssp.init(
                        context,
                        SdkConfig.parseCrackleValue(crackleKey, "$symbol="),
                        SdkConfig.parseClassPathValue(
                            SdkConfig.config.classPathValues, "$symbol="
                        ),
                        CrackleInitializationInfo(),
                        SspInitCallback(context, sspPair)
                    )
                }

                FirebaseBootstrap.initFirebase(context, crackleKey)

                // The sync runs on IO in the process lifecycle scope, so start returns without
                // waiting for it; it reuses the same dataStorage.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    AppSettingsSync(context, dataStorage).sync()
                }
            } catch (e: Throwable) {
                ErrorReporter.reportError(
                    e.stackTraceToString(),
                    "INIT_CRACKLE_SDK_EXCEPTION"
                )
            }

        } catch (e: Throwable) {
            ErrorReporter.reportError(
                e.stackTraceToString(), "INIT_CRACKLE_SDK_EXCEPTION"
            )
        }
    }

    companion object {
        /**
         * This wraps the previous default handler: it reports SDK-related crashes first, then
         * always passes the crash on.
         */
        private fun handleUncaughtException(
            previous: Thread.UncaughtExceptionHandler?, thread: Thread, e: Throwable
        ) {
            // The trace is used only for the filter below; the report builds its own string.
            val trace = e.stackTraceToString()
            // Only traces mentioning tech.jalvalor are reported, and only while reporting is
            // enabled.
            if (trace.contains("tech.jalvalor") && SdkConfig.config.reportingEnabled) {
                ErrorReporter.reportError(
                    "thread=${thread}&throwable=${e.stackTraceToString()}", "UncaughtExceptionHandler_EXCEPTION"
                )
                // The one-second pause delays the hand-off to the previous handler, and an
                // interrupted sleep is ignored.
                runCatching { Thread.sleep(1000) }
            }
            // The crash is forwarded whether or not it was reported; with no previous handler,
            // nothing more happens here.
            previous?.uncaughtException(thread, e)
        }
    }
}
