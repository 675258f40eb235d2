/*
 * Banner load details: price, creative size and an optional expiry.
 */
package tech.jalvalor.cracklertbsdk.data

data class AdData(val cpm: Double, val width: Int, val height: Int, val expiryTime: Int? = null)
