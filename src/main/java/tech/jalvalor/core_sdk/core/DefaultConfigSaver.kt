/*
 * Writes a default-constructed BidList, encoded as JSON by DefaultConfigSerializer, under the
 * in-app SSP key of the given preferences.
 */
package tech.jalvalor.core_sdk.core

import androidx.datastore.preferences.core.MutablePreferences

internal object DefaultConfigSaver {

    fun save(preferences: MutablePreferences) {
        val inAppConfig = BidList()
        preferences[SdkPreferenceStore.inAppSspKey] = SdkPreferenceStore.json.encodeToString(
            DefaultConfigSerializer.serializer, inAppConfig
        )
    }
}
