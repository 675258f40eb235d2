/*
 * Follow-up-id handler for a rewarded interstitial. It is written as a function object so it can
 * pass itself back into FullScreenAdManager.loadFullScreenAd. When AdUnitValidator.shouldSkipLoad
 * accepts the id, it reports noFill only if there is no fill. Otherwise it loads a rewarded ad
 * whose callback restarts the full-screen load with this same handler, because this inside the
 * lambda is the handler itself.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdUnitValidator
import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class LoadAndReturnRef(
    private val receiver: CrackleRewardedInterstitialAd
) : (String) -> Unit {
    override fun invoke(nextId: String) {
        if (AdUnitValidator.shouldSkipLoad(nextId)) {
            if (!AdFillChecker.hasFill(nextId)) {
                receiver.listener?.onAdFailedToLoad(AdErrors.noFill)
            }
        } else {
            RewardedInterstitialAdLoader.loadRewardedAd(
                receiver.context, receiver.adUnitInfo, nextId,
                receiver.listener, receiver.rewardedListener, receiver.price, true, {
                    FullScreenAdManager.loadFullScreenAd(
                        receiver.price, nextId, RewardedInterstitialAdLoadReference(receiver), this,
                        SetNonRewardedRef(receiver), receiver.adUnitInfo, receiver.listener
                    )
                }
            )
        }
    }
}
