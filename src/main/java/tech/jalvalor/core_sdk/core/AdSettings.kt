/*
 * Serializable settings records with one-letter wire keys; keys absent from the input take the
 * constructor defaults. The named getters are read-only views over those fields, several fields
 * having two names, and CacheTimings pairs a sync time with a list of these records.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AdSettings(
    @SerialName("a") val id: String = "",
    @SerialName("c") val c: String = "",
    @SerialName("d") val d: String = "",
    @SerialName("e") val e: String = "",
    @SerialName("f") val f: String = "",
    @SerialName("l") val l: String = "",
    @SerialName("m") val m: String = "",
    @SerialName("n") val n: String = "",
    @SerialName("o") val bidFloor: Double = 0.0,
    @SerialName("p") val matchKey: String = "",
    @SerialName("q") val startTime: Long = 0L,
    @SerialName("r") val endTime: Long = 0L,
    @SerialName("s") val weight: Int = 0,
    @SerialName("t") val freqCapCount: Int = -1,
    @SerialName("u") val freqCapWindowSeconds: Int = 0
) {
    val adUnitId: String get() = c
    val adUnitOverride: String get() = c
    val headline: String get() = d
    val body: String get() = e
    val iconUrl: String get() = f
    val imageUrl: String get() = l
    val clickUrl: String get() = m
    val ctaText: String get() = n
    /**
     * The extra names reuse d, e, f, l, m and n, so firstExtra always equals headline and
     * sixthExtra always equals ctaText.
     */
    val firstExtra: String get() = d
    val secondExtra: String get() = e
    val thirdExtra: String get() = f
    val fourthExtra: String get() = l
    val fifthExtra: String get() = m
    val sixthExtra: String get() = n
    /**
     * capLimit and capInterval read freqCapCount and freqCapWindowSeconds, which default to -1 and
     * 0 when their keys are absent.
     */
    val capLimit: Int get() = freqCapCount
    val capInterval: Int get() = freqCapWindowSeconds
}

typealias InHouse = AdSettings

@Serializable
class CacheTimings(
    @SerialName("a") var lastSyncTime: Long = 0L,
    @SerialName("b") var adSettings: List<AdSettings> = emptyList()
) {
    val items: List<AdSettings> get() = adSettings
}
