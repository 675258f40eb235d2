/*
 * Turns LevelPlay interstitial load events into core SDK events for the app-open format. A
 * successful load converts revenue to eCPM and caches the ad in AdManager. It then stores the
 * impression callback under the auction id, where InitImpressionListener runs and drops it.
 * Finally it reports the revenue and tells the listener. A failed load is only mapped to an error
 * and passed on.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenAdListener(
    private val context: Context,
    private val adapter: LevelPlaySsp,
    private val ad: LevelPlayInterstitialAd,
    private val timeout: Int,
    private val placement: String,
    private val callback: () -> Unit,
    private val onRevenue: (Double) -> Unit,
    private val listener: CrackleAdListener
) : LevelPlayInterstitialAdListener {

    /**
     * Click, close, display-failure, display and info-change events do nothing here and never
     * reach the listener.
     */
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {}

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {}

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        listener.onAdFailedToLoad(adapter.toAdsError(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Revenue per impression is scaled to a per-thousand figure, so 0.004 becomes an eCPM of
        // 4.0.
        val ecpm = adInfo.revenue * 1000
        val crackleAd = CrackleAd(ecpm, 0, 0)
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.AppOpen,
            ad,
            // fall back to the default timeout when none is given
            if (timeout <= 0) 230 else timeout,
            placement,
            crackleAd,
            ""
        )
        // This replaces any callback already stored under the same auction id, and it is in place
        // before the listener hears of the load.
        LevelPlaySsp.callbacks[adInfo.auctionId] = callback
        onRevenue(adInfo.revenue)
        listener.onAdLoaded(ecpm)
    }

}
