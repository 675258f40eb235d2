package tech.jalvalor.core_sdk.core

import android.content.Context
import tech.jalvalor.core_sdk.CrackleSdk

/**
 * Fetches the API config for [key], initializes the SSPs that were not known before
 * and saves the in-house settings if any are given.
 *
 * @property context The Android application context.
 * @property key The key used to fetch app-specific settings.
 * @property adits In-house settings passed to [SdkPreferenceStore.saveInHouseApiResponse]; ignored when empty or "[]".
 */
class FirebaseAppSettingsLoader(
    private val context: Context,
    private val key: String,
    private val adits: String
) {

    /**
     * Loads the settings using the provided key and processes the response.
     * It initializes new SSPs and persists ad configurations if provided.
     */
    suspend fun load() {
        try {
            val apiFetcher = SdkPreferenceStore(context)
            saveAndInitNewSsps(context, apiFetcher, key)
            // The flag is set before saving, so it stays true even if saving throws.
            if (adits != "[]" && adits.isNotEmpty()) {
                SdkConfig.instance.appState().isAppSettingsSet = true
                apiFetcher.saveInHouseApiResponse(adits)
            }
        } catch (e: Throwable) {
            ErrorReporter2.reportError(
                e.stackTraceToString(),
                "FIREBASE_APP_SETTINGS_EXCEPTION",
                key
            )
            // Any failure, including in the fetch itself, ends in fallbackIfStale.
            FirebaseBootstrap.fallbackIfStale(context)
        }
    }

    companion object {
        /** Saves the config in [key] and initializes the SSPs that it adds. */
        suspend fun saveAndInitNewSsps(context: Context, apiFetcher: SdkPreferenceStore, key: String) {
            // Keys are taken before the fetch so that only the SSPs the fetch adds reach initSsps.
            val oldKeys = SdkConfig.instance.config.keys
            apiFetcher.fetchAndSaveApiConfig(key)
            val newKeys = SdkConfig.instance.config.keys.filter { it !in oldKeys }.toList()
            CrackleSdk.removeUninitializedSsps()
            CrackleSdk.initSsps(context, newKeys)
        }
    }
}
