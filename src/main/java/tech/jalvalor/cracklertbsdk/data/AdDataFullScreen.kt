/*
 * Full-screen load details: the price and its currency.
 */
package tech.jalvalor.cracklertbsdk.data

data class AdDataFullScreen(val cpm: Double, val currency: String)
