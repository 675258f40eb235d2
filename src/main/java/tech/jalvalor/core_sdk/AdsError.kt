/*
 * Immutable pairing of an integer error code with message text.
 */
package tech.jalvalor.core_sdk

data class AdsError(
    val code: Int,
    val message: String
)
