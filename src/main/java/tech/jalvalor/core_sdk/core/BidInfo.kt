package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single-letter serial names and the class serial name are the encoded keys; renaming breaks
 * decoding.
 */
@Serializable
@SerialName("tech.jalvalor.core_sdk.core.h6")
data class BidInfo(
    @SerialName("a") val bidId: String = "",
    @SerialName("d") val roundedPrice: Long = 0L,
    @SerialName("e") val actualPrice: Double = 0.0,
    @SerialName("f") val expiryMillis: Long = 0L,
    @SerialName("g") val revenueAdjustment: Double = 0.0,
    @SerialName("i") val cACombination: Double = 0.0,
    @SerialName("j") val cABilling: String = "",
    @SerialName("k") val cABidFloor: Double = 0.0
)
