/*
 * Handles one LevelPlay rewarded ad load that runs alongside others sharing pendingCount and
 * loaded. A failure is reported only when its decrement brings pendingCount to zero and no load
 * has succeeded. Each success caches its ad and records its impression hook and revenue, but only
 * the first success reports a price.
 */
package tech.jalvalor.levelplay

import android.content.Context

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

class RewardedAdLoadListener(
    private val pendingCount: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val adObject: LevelPlayRewardedAd,
    private val cacheExpiry: Int,
    private val placementName: String,
    private val onImpression: () -> Unit,
    private val onRevenue: (Double) -> Unit
) : LevelPlayRewardedAdListener {

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // Fail only when every parallel load has failed and none has loaded
        if (pendingCount.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(adapter.toAdsError(error))
        }
    }

    /**
     * pendingCount is not decremented here, so failures after a success can still bring it to
     * zero; loaded, set below, keeps those failures from reporting.
     */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // The price passed to CrackleAd and to the listener is the revenue times 1000, so a
        // revenue of 0.0025 becomes 2.5.
        val price = adInfo.revenue * 1000
        val ad = CrackleAd(price, 0, 0)
        // Cached on every success, even after another load has reported. A non-positive cacheExpiry
        // becomes 230, and the key is empty.
        AdManager.cacheAd(
            context.applicationContext, adapter.name,
            AdFormat.R, adObject,
            if (cacheExpiry <= 0) 230 else cacheExpiry,
            placementName, ad, ""
        )
        // Stores the impression hook under this load's auction ID.
        LevelPlaySsp.callbacks[adInfo.auctionId] = onImpression
        // onRevenue runs for every success, whether or not this load is the one that reports.
        onRevenue(adInfo.revenue)
        // compareAndSet lets exactly one success report, even when loads finish on different
        // threads; every other success only caches its ad.
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    /**
     * Click, display, reward and close events are ignored here.
     */
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {}
    override fun onAdClosed(adInfo: LevelPlayAdInfo) {}
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
}
