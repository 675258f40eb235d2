package tech.jalvalor.levelplay

import android.content.Context

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

/**
 * Interstitial counterpart of RewardedAdLoadListener. Parallel loads share pendingCount and loaded,
 * each success is cached, and only the first is reported.
 */
class InterstitialFallbackListener(
    private val context: Context,
    private val adapter: LevelPlaySsp,
    private val adObject: LevelPlayInterstitialAd,
    private val cacheExpiry: Int,
    private val placementName: String,
    private val onImpression: () -> Unit,
    private val onRevenue: (Double) -> Unit,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val pendingCount: AtomicInteger
) : LevelPlayInterstitialAdListener {

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Fail only when every parallel load has failed and none has loaded
        if (pendingCount.decrementAndGet() == 0 && !loaded.get()) {
            // Carries only the error of the load that brought the count to zero.
            listener.onAdFailedToLoad(adapter.toAdsError(error))
        }
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Price is revenue times 1000: 0.0015 gives 1.5.
        val price = adInfo.revenue * 1000
        val ad = CrackleAd(price, 0, 0)
        // Cached on every success, also after the first. A non-positive cacheExpiry becomes 230,
        // and the key is empty.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.R,
            adObject,
            if (cacheExpiry <= 0) 230 else cacheExpiry,
            placementName,
            ad,
            ""
        )
        // A second ad with the same auction id overwrites this callback.
        LevelPlaySsp.callbacks[adInfo.auctionId] = onImpression
        // Revenue is passed on unscaled for every success, while only the first reaches
        // listener.onAdLoaded.
        onRevenue(adInfo.revenue)
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    /**
     * Remaining events are ignored here.
     */
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    override fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
}
