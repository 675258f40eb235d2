/*
 * Plain value types for a bid result and for an SSP paired with a price, each exposing several
 * read-only alias names over the same few fields.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP

/**
 * As a data class, its equals, hashCode and copy use only the eight constructor values; the alias
 * getters follow them, so copy(price = 2.0) changes p, basePrice and source together.
 */
data class AdResult(
    val price: Double = 0.0,
    val expiryMillis: Long = 0L,
    val bidId: String = "",
    val creativeId: String = "",
    val adUnitId: String = "",
    val cacheable: Boolean = false,
    val sspName: String = "",
    val extras: Any = ""
) {
    val p: Double get() = price
    val basePrice: Double get() = price
    val source: Double get() = price
    val n: String get() = sspName
    val i: String get() = adUnitId
    val bidAdUnitId: String get() = adUnitId
    val requestId: String get() = adUnitId
    val adUnitBid: String get() = adUnitId
    val ad: String get() = adUnitId
    val bid: String get() = adUnitId
    val o: Any get() = extras
    val bidExtras: Any get() = extras
    val isTest: Any get() = extras
}

typealias InAppBid = AdResult

class AdNetworkInfo(val ssp: SSP, val price: Double) {
    val network: SSP get() = ssp
    val adapter: SSP get() = ssp
    val provider: SSP get() = ssp
    val bidPrice: Double get() = price
}

typealias SspPrice = AdNetworkInfo
