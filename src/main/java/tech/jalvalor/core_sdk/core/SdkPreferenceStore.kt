/*
 * Persists SDK state as JSON strings in one preferences DataStore named crackle_sdk. Each getter
 * reads the current snapshot and decodes one key with JsonProvider's Json. When the key is absent,
 * it falls back to a new default object. The save methods encode in-memory objects from
 * AdCacheManager, FrequencyCapManager and AdStats, and write them in single edits.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import tech.jalvalor.core_sdk.BuildConfig

/**
 * The delegate keeps one DataStore per process for this name. Opening a second DataStore on the
 * same file in the same process would fail.
 */
private val Context.crackleDataStore: DataStore<Preferences> by preferencesDataStore(name = "crackle_sdk")

class SdkPreferenceStore(context: Context) {
    private val dataStore = context.applicationContext.crackleDataStore

    suspend fun getCountryCode(context: Context): String =
        dataStore.data.first()[countryKey] ?: AdCacheManager.defaultKey

    suspend fun getAdUnits(): AdConfig = read(adUnitsKey, AdConfigSerializer) ?: AdConfig()

    suspend fun getServerInfo(): CacheTimings = read(serverInfoKey, CacheTimings.serializer()) ?: CacheTimings()

    suspend fun getUserInfo(): AdCacheStore = read(userInfoKey, AdListSerializer) ?: AdCacheStore()

    suspend fun getInAppBid(): BidList = read(inAppSspKey, BidList.serializer()) ?: BidList()

    suspend fun getFreqCap(): FreqCap = read(freqCapKey, FreqCap.serializer()) ?: FreqCap()

    suspend fun getSdkData(): CacheEntry = read(sdkDataKey, CacheEntrySerializer) ?: CacheEntry()

    suspend fun getServerData(): InHouseStats = read(serverDataKey, InHouseStats.serializer()) ?: InHouseStats()

    // The argument is the config JSON itself. sdkVersion is set before the edit so that the stored
    // session carries it. The in-memory config changes only after the edit completes, so a decode
    // or write failure leaves AdCacheManager.config as it was.
    suspend fun fetchAndSaveApiConfig(key: String) {
        val config = json.decodeFromString(AdConfigSerializer, key)
        AdStats.session.sdkVersion = BuildConfig.CORE_SDK_VERSION
        dataStore.edit {
            it[adUnitsKey] = json.encodeToString(AdConfigSerializer, config)
            it[countryKey] = AdCacheManager.defaultKey
            it[sdkDataKey] = json.encodeToString(CacheEntrySerializer, AdStats.session)
        }
        AdCacheManager.config = config
    }

    suspend fun saveInHouseApiResponse(json: String) {
        // The parameter shadows the companion's json, which is why the Companion prefix is written
        // out.
        val settings = Companion.json.decodeFromString(InHouseSettingsSerializer, json)
        // The settings are assigned under the timings lock. The encode below runs after the lock
        // is released and writes whatever timings holds at that moment.
        val timings = synchronized(AdCacheManager.timings) {
            AdCacheManager.timings.adSettings = settings
            AdCacheManager.timings
        }
        dataStore.edit { it[serverInfoKey] = Companion.json.encodeToString(CacheTimings.serializer(), timings) }
    }

    // All five keys change in one edit transaction, so a reader sees either none of the new values
    // or all of them.
    suspend fun saveState() {
        dataStore.edit {
            it[userInfoKey] = json.encodeToString(AdListSerializer, AdCacheManager.counters)
            it[serverInfoKey] = json.encodeToString(CacheTimings.serializer(), AdCacheManager.timings)
            it[freqCapKey] = json.encodeToString(FreqCap.serializer(), FrequencyCapManager.cache)
            it[sdkDataKey] = json.encodeToString(CacheEntrySerializer, AdStats.session)
            it[serverDataKey] = json.encodeToString(InHouseStats.serializer(), AdStats.inHouseStats)
        }
    }

    suspend fun clearInAppBid() {
        dataStore.edit { DefaultConfigSaver.save(it) }
    }

    // Returns null only when the key is absent. A stored value that fails to decode throws.
    private suspend fun <T> read(key: Preferences.Key<String>, serializer: KSerializer<T>): T? =
        dataStore.data.first()[key]?.let { json.decodeFromString(serializer, it) }

    companion object {
        val json: Json get() = JsonProvider.json
        val inAppSspKey = stringPreferencesKey("in_app_ssp")
        private val countryKey = stringPreferencesKey("country")
        private val adUnitsKey = stringPreferencesKey("ad_units")
        private val serverInfoKey = stringPreferencesKey("server_info")
        private val userInfoKey = stringPreferencesKey("user_info")
        private val freqCapKey = stringPreferencesKey("freq_cap")
        private val sdkDataKey = stringPreferencesKey("sdk_data")
        private val serverDataKey = stringPreferencesKey("server_data")
        private val InHouseSettingsSerializer = kotlinx.serialization.builtins.ListSerializer(AdSettings.serializer())
    }
}

/**
 * ignoreUnknownKeys lets JSON carry extra fields. With explicitNulls off, null properties are left
 * out on encode, and a missing nullable property reads as null.
 */
object JsonProvider {
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
}

object DefaultConfigSerializer {
    val serializer = BidList.serializer()
}
