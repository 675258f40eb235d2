/*
 * Stores each delivered CachedAd in the app-open ad's loadedAd, replacing any earlier value.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd

class AppOpenResultSetter(private val appOpenAd: CrackleAppOpenAd) : (CachedAd) -> Unit {
    override fun invoke(result: CachedAd) {
        appOpenAd.loadedAd = result
    }
}
