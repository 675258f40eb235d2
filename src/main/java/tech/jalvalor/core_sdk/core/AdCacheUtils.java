/*
 * Returns the cached ad unless it is null or its expiryTime is already before the current clock.
 */
package tech.jalvalor.core_sdk.core;

public abstract class AdCacheUtils {
    public static final CacheAd nonExpired(CacheAd cacheAd) {
        if (cacheAd == null || cacheAd.expiryTime < System.currentTimeMillis()) {
            return null;
        }
        return cacheAd;
    }
}
