/*
 * The decoded bid answer. Every field has a default, so the server may omit any of them, and
 * NetworkService treats an empty adm together with an empty adUrl as no fill.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.response

import kotlinx.serialization.Serializable

@Serializable
data class BidResponse(
    val price: Double = 0.0,
    val cur: String = "USD",
    val adm: String = "",
    val adUrl: String = "",
    val adId: String = "",
    val requestId: String = "",
    val creativeWidth: Int = 0,
    val creativeHeight: Int = 0,
    val expiryTime: Int? = null,
    val demandPartner: String = "",
    val impressionTracker: String = "",
    val clickTracker: String = ""
)
