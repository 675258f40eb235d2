/*
 * Serializable wrapper for a bid list stored under key "a", defaulting to an empty synchronized
 * list.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BidList(
    @SerialName("a") val bids: MutableList<SerializedBidInfo> = Collections.synchronizedList(mutableListOf())
)
