/*
 * Callback that stores each cached ad it receives in the rewarded interstitial's loadedAd.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd

internal class SetNonRewardedRef(private val ad: CrackleRewardedInterstitialAd) : (CachedAd) -> Unit {
    override fun invoke(result: CachedAd) {
        ad.loadedAd = result
    }
}
