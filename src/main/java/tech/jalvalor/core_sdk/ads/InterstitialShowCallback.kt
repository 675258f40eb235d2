package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Shows a cached interstitial through the SSP holding it, then clears the ad's loadedAd.
 */
internal class InterstitialShowCallback(
    private val activity: Activity,
    private val interstitialAd: CrackleInterstitialAd
) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cachedAd: CachedAd) {
        ssp.showInterstitialAd(
            activity = activity,
            ad = cachedAd.ad,
            request = CrackleInterstitialAd.Companion.createShowRequest(
                context = cachedAd.placement,
                activity = activity,
                adUnitInfo = cachedAd.adUnitInfo,
                adId = System.currentTimeMillis().toString(),
                baseAdListener = interstitialAd.adListener,
                bidPrice = interstitialAd.bidPrice,
                fromCache = true,
                onCachedAdDismiss = EmptyUnitCallback,
                attemptNumber = 0,
                maxAttempts = 0,
                timeoutMillis = 0,
                response = AdResult(),
                fromPreload = false,
                bidSspName = cachedAd.placement,
                retryAttempt = 0,
                showStartMs = System.currentTimeMillis(),
                adSettings = cachedAd.adSettings,
                isPassive = false
            ),
            onImpression = InterstitialTrackingAction(interstitialAd, cachedAd),
            revenueCallback = {
                AdStats.recordRevenue(cachedAd.adUnitInfo.adUnitId, cachedAd.placement, it)
            },
            effectiveFloor = interstitialAd.adTimeout.at
        )
        // Cleared only after showInterstitialAd returns. If that call throws, loadedAd keeps its
        // value.
        interstitialAd.loadedAd = null
    }
}
