/*
 * Loads a bid-based Mintegral rewarded video from an ad markup string and routes its callbacks to
 * RewardedVideoListener. When the load starts, the function returns early and the load outcome is
 * reported later by that listener. Malformed input or a caught exception falls through to a shared
 * tail that clears Constants.isRewardedAdCalled and reports ssp.internalErrorMsg. Both paths wait
 * 50 ms and then call updateMintegralKey with Constants.publisherMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun loadRewardedInterstitialAdCoroutine(
    adUnitId: String,
    adm: Any?,
    context: Context,
    listener: CrackleAdListener,
    ssp: MintegralBiddingSsp,
    price: Double,
    priority: Int,
    placementId: String,
    onPrice: (Double) -> Unit
) {
    try {
        // The ad unit is expected as "<placementId>~<unitId>"
        val idArray = adUnitId.split("~")
        // For example, "123~456" splits into two parts and passes, while "123" or "a~b~c" fail.
        // adm must also be a String. Invalid input is logged and then reaches the failure tail.
        if (idArray.size != 2 || adm !is String) {
            AdManager.logSspException(
                "adUnitRewardedInterstitial=$adUnitId&d=$adm",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val rewardedHandler = MBBidRewardVideoHandler(context, idArray[0], idArray[1])
            rewardedHandler.setCustomRewardVideoListener(
                RewardedVideoListener(
                    rewardedHandler,
                    listener,
                    price,
                    context,
                    ssp,
                    priority,
                    placementId,
                    onPrice
                ),
                RewardedVideoCloseListener()
            )
            // The mute request is set before loadFromBid so it is already in place when the load
            // begins.
            if (Constants.shouldMuteAd.get()) rewardedHandler.playVideoMute(1)
            rewardedHandler.loadFromBid(adm)
            // The delay runs only after loadFromBid has returned. The same delay and key update
            // also happen on the failure path.
            delay(50)
            context.updateMintegralKey(Constants.publisherMintegralKey)
            // Returning here skips the failure tail, because the load result arrives through
            // RewardedVideoListener.
            return
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown, so the coroutine stops without logging and without reporting a
        // load failure.
        if (e is CancellationException) throw e
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    // This tail is reached on invalid input or after any non-cancellation exception.
    Constants.isRewardedAdCalled.set(false)
    listener.onAdFailedToLoad(ssp.internalErrorMsg)
    delay(50)
    context.updateMintegralKey(Constants.publisherMintegralKey)
}
