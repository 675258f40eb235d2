/*
 * Starts a separately named Firebase app from values parsed out of the key string, then fetches
 * Remote Config. On success, it hands the settings stored for this SDK version to
 * FirebaseAppSettingsLoader on an IO coroutine. If setup throws, the fetch fails or the setting is
 * empty, control goes to fallbackIfStale instead.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.BuildConfig

// ─────────────────────────────────────────────────────────────────────────────
//  FirebaseBootstrap.kt
//  Manages Firebase initialisation and Remote Config fetching.
// ─────────────────────────────────────────────────────────────────────────────

internal object FirebaseBootstrap {

    /**
     * The flag is set before any setup work, so a failed attempt is not retried in the same
     * process.
     */
    val initialized = AtomicBoolean(false)

    // ── Public entry point ────────────────────────────────────────────────────

    fun initFirebase(context: Context, crackleKey: String) {
        if (initialized.getAndSet(true)) return // guard against double-init

        try {
            val options = FirebaseOptions.Builder()
                .setApplicationId(SdkConfig.parseCrackleValue(crackleKey, "fai="))
                .setApiKey(SdkConfig.parseCrackleValue(crackleKey, "fak="))
                .setProjectId(SdkConfig.parseCrackleValue(crackleKey, "fpi="))
                .build()

            // The package-based name keeps this app apart from the host app's default Firebase
            // app. The init guard stops the name from being registered twice, which Firebase would
            // reject.
            val firebaseApp = FirebaseApp.initializeApp(
                context, options, "crackle_" + context.packageName
            )

            // Without a Remote Config instance, fall back to the stored config.
            val firebaseRemoteConfig = try {
                FirebaseRemoteConfig.getInstance(firebaseApp)
            } catch (t: Throwable) {
                fallbackIfStale(context)
                return
            }

            // With a one-hour minimum interval, fetches within the hour are served from cached
            // values.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()

            firebaseRemoteConfig?.setConfigSettingsAsync(configSettings)

            val fetchTask = firebaseRemoteConfig?.fetchAndActivate()
            // The listener runs once the fetch finishes, on the main thread by default.
            fetchTask?.addOnCompleteListener { task ->
                onFetchComplete(firebaseRemoteConfig, context, task)
            }
        } catch (t: Throwable) {
            ErrorReporter.reportError(
                t.stackTraceToString(), "FIREBASE_SETUP_ISSUE"
            )
            fallbackIfStale(context)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // Re-initializes when the stored config has expired or was saved by another SDK version.
    fun fallbackIfStale(context: Context) {
        if (SdkConfig.config.expiryTime < System.currentTimeMillis() ||
            AdStats.session.sdkVersion != BuildConfig.CORE_SDK_VERSION
        ) ErrorReporter.initialize(context)
    }

    fun onFetchComplete(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        context: Context,
        task: Task<*>
    ) {
        if (!task.isSuccessful) {
            fallbackIfStale(context)
            return
        }

        // The keys are version specific: version a.b.c reads "csd_a_b_c" and "cih_a_b_c".
        val sdkVersionKey = BuildConfig.CORE_SDK_VERSION.replace(".", "_")
        val cappedSettings = firebaseRemoteConfig.getString("csd_" + sdkVersionKey)
        val cipHash = firebaseRemoteConfig.getString("cih_" + sdkVersionKey)

        // Remote Config returns an empty string for an absent key, so empty means no settings
        // exist for this version. An empty cipHash is still passed on.
        if (cappedSettings.length == 0) {
            fallbackIfStale(context)
            return
        }

        // Apply the fetched settings off the main thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // The loader runs here once; the instance is not kept.
            FirebaseAppSettingsLoader(context, cappedSettings, cipHash).load()
        }
    }
}
