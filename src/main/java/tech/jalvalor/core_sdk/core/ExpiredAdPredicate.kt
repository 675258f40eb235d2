package tech.jalvalor.core_sdk.core

// True once the cached ad's expiration time has passed.
object ExpiredAdPredicate : (CachedAd) -> Boolean {
    /**
     * The comparison is strict, so an ad whose expiration equals the current time still counts as
     * live.
     */
    override fun invoke(ad: CachedAd) = ad.expirationTime < System.currentTimeMillis()
}
