/*
 * Shows a cached interstitial through the SSP passed in, then clears the wrapper's loadedAd. The
 * show request takes the cached entry's placement, unit info and settings and the wrapper's
 * listener and bid price, with fixed values for every other field. Tracking is handled by
 * InterstitialTrackingAction, and revenue is recorded against the cached placement.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ssp.SSP

internal class InterstitialShowCallback(
    private val activity: Activity,
    private val interstitialAd: CrackleInterstitialAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cachedAd: CachedAd) {
        ssp.showInterstitialAd(
            activity,
            cachedAd.ad,
            CrackleInterstitialAd.createShowRequest(
                cachedAd.placement,
                activity,
                cachedAd.adUnitInfo,
                System.currentTimeMillis().toString(),
                interstitialAd.adListener,
                interstitialAd.bidPrice,
                true,
                EmptyUnitCallback,
                0,
                0,
                0,
                AdResult(),
                false,
                cachedAd.placement,
                0,
                System.currentTimeMillis(),
                cachedAd.adSettings,
                false
            ),
            InterstitialTrackingAction(interstitialAd, cachedAd),
            {
                AdStats.recordRevenue(cachedAd.adUnitInfo.adUnitId, cachedAd.placement, it)
            },
            interstitialAd.adUnitInfo.at
        )
        // This runs after showInterstitialAd returns, so loadedAd is null once the show has been
        // requested.
        interstitialAd.loadedAd = null
    }
}
