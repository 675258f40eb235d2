/*
 * eCpm is fixed once built, while width and height stay mutable.
 */
package tech.jalvalor.core_sdk

data class CrackleAd(
    val eCpm: Double,
    var width: Int,
    var height: Int
)
