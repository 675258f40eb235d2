/*
 * Deferred action that asks FullScreenAdManager to load an app-open ad, passing its bid price,
 * unit info and listener plus three callbacks that each wrap the same ad.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class FullScreenLoadLambda(
    private val ad: CrackleAppOpenAd,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            ad.bidPrice,
            adUnitId,
            LoadAndCacheAdReference(ad),
            AppOpenLoadReference(ad),
            AppOpenResultSetter(ad),
            ad.adUnitInfo,
            ad.adListener
        )
    }
}
