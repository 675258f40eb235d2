/*
 * Serializable bid record whose stored fields use one-letter serial names, with alias properties
 * that read and write those same fields under other names.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class serial name and the one-letter field names make up the encoded form, so changing them
 * stops data written earlier from decoding.
 */
@Serializable
@SerialName("tech.jalvalor.core_sdk.core.h6")
data class BidInfo(
    @SerialName("a") var bidId: String = "",
    @SerialName("d") var roundedPrice: Long = 0L,
    @SerialName("e") var actualPrice: Double = 0.0,
    @SerialName("f") var expiryMillis: Long = 0L,
    @SerialName("g") var revenueAdjustment: Double = 0.0,
    @SerialName("i") var cACombination: Double = 0.0,
    @SerialName("j") var cABilling: String = "",
    @SerialName("k") var cABidFloor: Double = 0.0
) {
    val adUnitId: String get() = bidId
    val id: String get() = bidId
    /**
     * No alias has its own backing field: setting hits changes roundedPrice, and id and adUnitId
     * always read bidId.
     */
    var hits: Long
        get() = roundedPrice
        set(value) { roundedPrice = value }
    var price: Double
        get() = actualPrice
        set(value) { actualPrice = value }
    val eCpm: Double get() = actualPrice
    var misses: Long
        get() = expiryMillis
        set(value) { expiryMillis = value }
    var baseBid: Double
        get() = revenueAdjustment
        set(value) { revenueAdjustment = value }
    var pendingBid: Double
        get() = cACombination
        set(value) { cACombination = value }
    var lastKey: String
        get() = cABilling
        set(value) { cABilling = value }
    var adjustedBid: Double
        get() = cABidFloor
        set(value) { cABidFloor = value }
}

/**
 * AdCacheEntry is the same type, not a copy or a subclass.
 */
typealias AdCacheEntry = BidInfo
