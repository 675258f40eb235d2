/*
 * Starts an app-open load for a given ad unit id using the state held by a CrackleAppOpenAd. Ids
 * that AdUnitValidator accepts never start a load. For every other id, SspAdLoader loads with the
 * receiver's context, unit info, listener and bid price, passing true and a FullScreenLoadLambda
 * bound to the same id.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFillChecker
import tech.jalvalor.core_sdk.core.AdUnitValidator

class AppOpenLoadReference(private val receiver: CrackleAppOpenAd) : (String) -> Unit {
    override fun invoke(adUnitId: String) {
        if (AdUnitValidator.isValid(adUnitId)) {
            // In this branch the listener gets noFill only when AdFillChecker reports no fill;
            // otherwise the call returns with no callback at all.
            if (!AdFillChecker.hasFill(adUnitId)) {
                receiver.adListener?.onAdFailedToLoad(AdErrors.noFill)
            }
            return
        }
        SspAdLoader.loadAdWithDefaults(
            receiver.context,
            receiver.adUnitInfo,
            adUnitId,
            receiver.adListener,
            receiver.bidPrice,
            true,
            FullScreenLoadLambda(receiver, adUnitId)
        )
    }
}
