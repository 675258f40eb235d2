/*
 * Receives the next ad unit id and either skips it or starts a rewarded load for it with the
 * receiver's context, listeners and price.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdUnitValidator

internal class RewardedAdLoadAndReturnReference(
    private val receiver: CrackleRewardedAd
) : (String) -> Unit {
    override fun invoke(nextId: String) {
        // On a skip, onAdFailedToLoad(noFill) is sent only when AdFillChecker reports no fill for
        // that id.
        if (AdUnitValidator.shouldSkipLoad(nextId)) {
            if (!AdFillChecker.hasFill(nextId)) {
                receiver.listener?.onAdFailedToLoad(AdErrors.noFill)
            }
        } else {
            RewardedAdLoader.loadRewardedAd(
                receiver.context, receiver.adUnitInfo, nextId,
                receiver.listener, receiver.rewardedListener, receiver.price, true,
                RewardedLoadLambda(receiver, nextId)
            )
        }
    }
}
