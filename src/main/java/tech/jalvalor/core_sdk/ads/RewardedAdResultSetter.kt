/*
 * Callback that stores each cached ad it receives as the rewarded ad's loadedAd, replacing any
 * earlier value.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd

internal class RewardedAdResultSetter(private val ad: CrackleRewardedAd) : (CachedAd) -> Unit {
    override fun invoke(result: CachedAd) {
        ad.loadedAd = result
    }
}
