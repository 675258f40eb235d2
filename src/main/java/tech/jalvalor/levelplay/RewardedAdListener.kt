/*
 * Forwards a rewarded ad's show-time LevelPlay callbacks to a CrackleAdListener and passes its
 * reward to a CrackleUserRewardListener. Click, display, close and display failure map one to one
 * onto the Crackle listener. Load, load failure and info change are no-ops here. A display failure
 * is also logged to AdManager with the error message and the LevelPlay SDK version.
 */
package tech.jalvalor.levelplay

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.s2.LevelPlaySsp

internal class RewardedAdListener(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val userRewardListener: CrackleUserRewardListener,
) : LevelPlayRewardedAdListener {
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        // The listener is told of the failure before the log call runs.
        listener.onAdFailedToShow(adapter.toAdsError(error))
        AdManager.logSspException(
            "onAdDisplayFailedRewarded=${error.errorMessage}",
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = Unit

    override fun onAdLoadFailed(error: LevelPlayAdError) = Unit

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = Unit

    /**
     * The reward's amount passes through unchanged and its name becomes the CrackleReward type.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) = userRewardListener.onUserRewarded(
        CrackleReward(
            amount = reward.amount,
            type = reward.name
        )
    )

}
