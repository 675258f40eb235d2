/*
 * Holds an ad type with integer width and height, serialized under keys a, b and c.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class i6(
    @SerialName("a") val adType: String,
    @SerialName("b") val width: Int,
    @SerialName("c") val height: Int
)
