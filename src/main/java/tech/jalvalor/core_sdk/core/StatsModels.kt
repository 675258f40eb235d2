/*
 * Declares serializable stats records with one-letter serial names and defaults. Top-level
 * serializers are provided for DailyStats, BidInfo and LoadTimeStats.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

typealias ConfigItem = AdUnitStats

val DailyStatsSerializer = DailyStats.serializer()

val BidInfoSerializer = BidInfo.serializer()

val LoadTimeStatsSerializer = LoadTimeStats.serializer()

/**
 * min starts at Long.MAX_VALUE so that any real sample is lower. With count 0, min still holds
 * that value and max holds 0.
 */
@Serializable
class LoadTimeStats(
    @SerialName("a") var sum: Long = 0L,
    @SerialName("b") var count: Long = 0L,
    @SerialName("c") var max: Long = 0L,
    @SerialName("d") var min: Long = Long.MAX_VALUE
)

@Serializable
class AdUnitStats(
    @SerialName("a") val adUnitId: String = "",
    @SerialName("b") val ssps: MutableList<SspStats> = mutableListOf(),
    @SerialName("c") val counts: EventCounters = EventCounters(),
    @SerialName("d") val uacCounts: EventCounters = EventCounters(),
    @SerialName("e") val launchTime: LoadTimeStats = LoadTimeStats(),
    @SerialName("f") var revenue: Double = 0.0,
    @SerialName("g") var revenueCount: Long = 0L
) {
    // cacheEntries aliases ssps. loadTimeStats returns counts, which is an EventCounters, not a
    // LoadTimeStats.
    val cacheEntries: MutableList<SspStats> get() = ssps
    val loadTimeStats: EventCounters get() = counts
}

@Serializable
class AdCounter(
    @SerialName("a") val adSettingsId: String = "",
    @SerialName("b") var impressions: Int = 0,
    @SerialName("c") var clicks: Int = 0
)

@Serializable
class InHouseStats(
    @SerialName("a") val counters: MutableList<AdCounter> = mutableListOf()
) {
    val stats: MutableList<AdCounter> get() = counters
}

/**
 * Neither property has a default, so JSON that lacks either key fails to decode a record.
 */
@Serializable
class FrequencyRecord(
    @SerialName("a") val adUnitId: String,
    @SerialName("b") val timestamps: MutableList<Long>
)

@Serializable
class FreqCap(
    @SerialName("a") val records: MutableList<FrequencyRecord> = mutableListOf()
)
