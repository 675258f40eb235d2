/*
 * Bid-result callback that starts a native ad load on the captured SSP. It builds the request from
 * the captured state plus the AdResult. It supplies impression and revenue recorders keyed by the
 * requested ad unit id and the SSP name, and passes the result's price, its test flag and a
 * request bundle. After issuing the load it starts the SSP's cooldown and counts a request, both
 * before any load outcome is known.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdStats
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SspCooldown
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class NativeAdLoadCallback(
    private val ssp: SSP,
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val adViewListener: CrackleAdViewAdListener,
    private val price: Double,
    private val isBidding: Boolean,
    private val onDismiss: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val timeoutMillis: Int,
    private val isRewarded: Boolean,
    private val adId: String,
    private val index: Int
) : (AdResult) -> Unit {
    override fun invoke(adResult: AdResult) {
        // Two ad unit ids are used here. The SSP loads adResult.adUnitId, while adRequest.adUnitId
        // keys the stats and is also passed further down the argument list.
        ssp.loadNativeAd(
            context,
            adResult.adUnitId,
            CrackleAdLoader.createAdRequest(
                ssp.name,
                context,
                adRequest,
                placementId,
                adViewListener,
                price,
                isBidding,
                onDismiss,
                attempt,
                maxAttempts,
                timeoutMillis,
                adResult,
                isRewarded,
                adId,
                index,
                System.currentTimeMillis()
            ),
            { AdStats.recordImpression(context, adRequest.adUnitId, ssp.name, null) },
            { AdStats.recordRevenue(adRequest.adUnitId, ssp.name, it) },
            adResult.price,
            adResult.isTest,
            AdCacheManager.buildRequestBundle(context, ssp, adResult.adUnitId, price, adId, isBidding),
            adRequest.adFormat,
            adRequest.adUnitId,
            placementId
        )
        SspCooldown.startCooldown(ssp.name, adRequest)
        AdStats.recordSspRequest(adRequest.adUnitId, ssp.name, isBidding)
    }
}
