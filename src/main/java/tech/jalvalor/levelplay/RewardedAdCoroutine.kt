/*
 * Shows a loaded ad in the rewarded slot for the LevelPlaySsp adapter and sends both ad events and
 * the reward to the caller. A ready LevelPlayRewardedAd gets a RewardedAdListener. A ready
 * LevelPlayInterstitialAd is also accepted and gets a RewardedInterstitialListener, which grants
 * the reward when the ad closes. Any other case, or an exception, is logged through AdManager and
 * reported once via onAdFailedToShow with the default toAdsError().
 */
package tech.jalvalor.levelplay

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.s2.LevelPlaySsp

internal fun LevelPlaySsp.runRewardedAd(adRewarded: Any?, activity: Activity, listener: CrackleAdListener, userRewardListener: CrackleUserRewardListener) {
    runCatching {
        if (adRewarded is LevelPlayRewardedAd && adRewarded.isAdReady()) {
            adRewarded.setListener(
                RewardedAdListener(
                    listener = listener,
                    adapter = this,
                    userRewardListener = userRewardListener
                )
            )
            adRewarded.showAd(activity = activity)
        } else if (adRewarded is LevelPlayInterstitialAd && adRewarded.isAdReady()) {
            adRewarded.setListener(
                RewardedInterstitialListener(
                    listener = listener,
                    adapter = this,
                    userRewardListener = userRewardListener
                )
            )
            adRewarded.showAd(activity = activity)
        } else {
            // Both flags test only for LevelPlayRewardedAd. A not-ready interstitial therefore
            // logs adType=false&adReady=false, the same as null.
            AdManager.logSspException(
                message = "adRewarded?adType=${adRewarded is LevelPlayRewardedAd}&adReady=${adRewarded is LevelPlayRewardedAd && adRewarded.isAdReady()}",
                details = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
            listener.onAdFailedToShow(
                adsError = toAdsError()
            )
        }
    }.getOrElse { error ->
        AdManager.logSspException(
            message = error.stackTraceToString(),
            details = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
        listener.onAdFailedToShow(
            adsError = toAdsError()
        )
    }
}
