/*
 * Holds one loaded ad with its SSP name, ad unit info, expiry, bid response, optional settings and
 * identifier. It adds many alias getters, each of which returns one of those seven fields.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.CrackleAd

class CacheAd(
    val sspName: String,
    val adUnitInfo: AdUnitInfo,
    val ad: Any,
    @JvmField val expiryMillis: Long,
    @JvmField val crackleAd: CrackleAd,
    val adSettings: AdSettings?,
    val coreIdentifier: String
) {
    /**
     * All six of these getters return sspName, so placementId and adUnitId yield the SSP name
     * rather than a separate id.
     */
    val ssp: String get() = sspName
    val adapterName: String get() = sspName
    val network: String get() = sspName
    val placement: String get() = sspName
    val placementId: String get() = sspName
    val adUnitId: String get() = sspName
    val adInfo: AdUnitInfo get() = adUnitInfo
    val adConfig: AdUnitInfo get() = adUnitInfo
    val adObject: Any get() = ad
    val expiry: Long get() = expiryMillis
    /**
     * Like adUnit below, this is a stored copy of the constructor value, not a getter. Because its
     * source is read-only, the two never differ.
     */
    @JvmField val expiryTime: Long = expiryMillis
    val expirationTime: Long get() = expiryMillis
    val expiryDuration: Long get() = expiryMillis
    val bid: CrackleAd get() = crackleAd
    val response: CrackleAd get() = crackleAd
    val adResponse: CrackleAd get() = crackleAd
    @JvmField val adUnit: CrackleAd = crackleAd
    val settings: AdSettings? get() = adSettings
    val uniqueId: String get() = coreIdentifier
    val cacheId: String get() = coreIdentifier
    val remainingSspIds: String get() = coreIdentifier
}

typealias CachedAd = CacheAd

typealias CacheAdComparator = UnitEcpmComparator

val CachedAd?.nonExpired: CachedAd? get() = AdCacheUtils.nonExpired(this)
