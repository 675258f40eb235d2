/*
 * Declares Item, which has four defaulted fields with one-letter serial names, and AdEntry, which
 * has no fields. Their serializers are exposed as top-level values.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Item(
    @SerialName("a") val name: String = "",
    @SerialName("b") val price: Double = 0.0,
    @SerialName("c") val share: Double = 0.0,
    @SerialName("d") val rate: Double = 0.0
)

val ItemSerializer = Item.serializer()

@Serializable
class AdEntry

val AdEntrySerializer = AdEntry.serializer()
