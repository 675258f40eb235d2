/*
 * Captures every argument of CrackleInterstitialAd.Companion.loadAds, so the call can be scheduled
 * as a Runnable and made later with the same values. The companion instance is passed in rather
 * than referenced directly. Each run repeats the identical call, retryCount included, so a
 * different retry number needs a new runnable.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class LoadAdsRunnable(
    private val companion: CrackleInterstitialAd.Companion,
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val placement: String,
    private val listener: CrackleAdListener,
    private val originalPrice: Double,
    private val isBidding: Boolean,
    private val onLoadEnd: () -> Unit,
    private val loadedAdCount: Int,
    private val totalSspCount: Int,
    private val preparedAdResult: AdResult,
    private val isTestMode: Boolean,
    private val error: AdsError,
    private val retryCount: Int
) : Runnable {
    override fun run() {
        companion.loadAds(
            context,
            adUnitInfo,
            placement,
            listener,
            originalPrice,
            isBidding,
            onLoadEnd,
            loadedAdCount,
            totalSspCount,
            preparedAdResult,
            isTestMode,
            error,
            retryCount
        )
    }
}
