/*
 * Passes the callbacks of an interstitial shown in the rewarded slot to a CrackleAdListener and
 * also grants a reward. The interstitial listener has no reward callback, so the reward is tied to
 * the close. A display failure is converted with the adapter's toAdsError(error), reported, then
 * logged with its own message, and grants nothing. Load and info-change callbacks do nothing,
 * because runRewardedAd only sets this listener on an ad that is already ready.
 */
package tech.jalvalor.levelplay

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.s2.LevelPlaySsp

internal class RewardedInterstitialListener(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val userRewardListener: CrackleUserRewardListener,
) : LevelPlayInterstitialAdListener {
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
        // The reward is a default CrackleReward. It is sent after the dismissal on every close,
        // however long the ad was watched.
        userRewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener.onAdFailedToShow(adapter.toAdsError(error))
        AdManager.logSspException(
            "onAdDisplayFailedInterstitialInRewarded=${error.errorMessage}",
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = Unit

    override fun onAdLoadFailed(error: LevelPlayAdError) = Unit

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = Unit

}
