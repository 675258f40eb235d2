/*
 * Encoded form of one bid, read from keys "a" to "f"; every field is required because none has a
 * default value.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SerializedBidInfo(
    @SerialName("a") val bidId: String,
    @SerialName("b") val adUnitId: String,
    @SerialName("c") val creativeId: String,
    @SerialName("d") val price: Double,
    @SerialName("e") val expiryMillis: Long,
    @SerialName("f") val sspName: String
)
