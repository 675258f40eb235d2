/*
 * Holds two optional consent flags. The mask constructor sets any flag that was absent to false,
 * not null. inHouseEnabled mirrors childDirected.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.Serializable

@Serializable(with = GamParametersSerializer::class)
class GamParameters(
    val nonPersonalizedAds: Boolean?,
    val childDirected: Boolean?
) {
    constructor(seen: Int, a: Boolean?, b: Boolean?) : this(
        if (seen and 1 != 0) a else false,
        if (seen and 2 != 0) b else false
    )

    val inHouseEnabled: Boolean? get() = childDirected
}
