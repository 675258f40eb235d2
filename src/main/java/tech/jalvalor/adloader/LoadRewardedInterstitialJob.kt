/*
 * Starts a rewarded request and, when an interstitial unit id is given, a parallel interstitial
 * request, both with the same floor price. The two listeners share one attempt counter, set to the
 * number of requests, and one loaded flag. As a result the caller's listener hears at most one
 * success, and a failure only once every request has failed. Any exception while building or
 * starting the requests is logged and reported as an internal error.
 */
package tech.jalvalor.adloader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.s10.RtbSsp

/**
 * expirySeconds and cacheKey pass unchanged to the listeners, which substitute 55 when
 * expirySeconds is zero or negative.
 */
internal suspend fun loadRewardedInterstitialJob(
    interstitialAdUnitId: String,
    rewardedAdUnitId: String,
    context: Context,
    floorPrice: Double,
    listener: CrackleAdListener,
    adapter: RtbSsp,
    expirySeconds: Int,
    cacheKey: String,
    onRevenue: (Double) -> Unit
) {
    try {
        val loaded = AtomicBoolean(false)
        // Interstitial that can be loaded or not, total is 1 or 2 attempts
        val attempts = if (interstitialAdUnitId.isNotEmpty()) 2 else 1
        val attemptCounter = AtomicInteger(attempts)

        // load rewarded ad independent of interstitial; the default unit id is made app-specific
        val rewardedAd = CrackleRtbRewardedAd(if (rewardedAdUnitId == "DefaultRewardedVideo") "DefaultRewardedVideo_${context.packageName}" else rewardedAdUnitId)
        rewardedAd.listener =
            RewardedAdListener(
                attemptCounter,
                loaded,
                listener,
                context,
                adapter,
                rewardedAd,
                expirySeconds,
                cacheKey,
                onRevenue
            )
        rewardedAd.load(context, floorPrice)

        // only request an interstitial when its ad unit id is set
        if (interstitialAdUnitId.isNotEmpty()) {
            // The interstitial uses its unit id as given; only the rewarded default id is
            // rewritten, for example to DefaultRewardedVideo_com.example.game.
            val interstitialAd = CrackleRtbInterstitialAd(interstitialAdUnitId)
            interstitialAd.listener =
                InterstitialAdListener(
                    attemptCounter,
                    loaded,
                    listener,
                    context,
                    adapter,
                    interstitialAd,
                    expirySeconds,
                    cacheKey,
                    onRevenue
                )
            interstitialAd.load(context, floorPrice)
        }
    } catch (t: Throwable) {
        // The full stack trace is logged together with a fixed query-style tag string.
        AdManager.logSspException(t.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        listener.onAdFailedToLoad(adapter.createInternalError())
    }
}
