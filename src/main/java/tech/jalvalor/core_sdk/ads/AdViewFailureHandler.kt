/*
 * Builds an error callback for ad view loads. On error it restarts the load through
 * CrackleAdLoader.loadAdsWithRetry with the nine captured values; the incoming err is not passed
 * on.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewFailureHandler(
    private val context: Context,
    private val adInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val rewardPriceBid: Double,
    private val refresh: Boolean,
    private val completionAllLoad: () -> Unit,
    private val maxBid: Int,
    private val height: Int
) : (AdsError) -> Unit {
    /**
     * The listener here is non-null, unlike the nullable listeners of the other handlers.
     */
    override fun invoke(err: AdsError) {
        CrackleAdLoader.loadAdsWithRetry(
            context,
            adInfo,
            adUnitId,
            listener,
            rewardPriceBid,
            refresh,
            completionAllLoad,
            maxBid,
            height
        )
    }
}
