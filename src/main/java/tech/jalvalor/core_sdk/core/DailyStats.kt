/*
 * Holds an ad type, a list of config items and a refresh flag under the JSON keys a, b and c; a
 * key that is missing takes its default.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyStats(
        @SerialName("a") val adType: String = "",
        @SerialName("b") val config: MutableList<ConfigItem> = mutableListOf(),
        @SerialName("c") val isRefresh: Boolean = false
) {
    /**
     * date and id both return adType, and adUnits and adUnitStats both return the same config
     * list, so a change made through one shows in the other.
     */
    val date: String get() = adType
    val adUnits: MutableList<ConfigItem> get() = config
    val id: String get() = adType
    val adUnitStats: MutableList<ConfigItem> get() = config
}
