/*
 * Starts loading a rewarded video for an ad unit id made of two parts, with RewardedAdListener
 * reporting the outcome. A malformed id or a thrown error instead reports failure directly from
 * this function. Both paths then wait 50 ms and pass the publisher key to updateMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 suspend fun rewardedAdLoad(adUnitId: String, context: Context, showAd: Any?, listener:CrackleAdListener,adapter:MintegralSsp, cpm: Double, priority:Int, placementId:String, onPriceUsd: (Double) -> Unit) {

    try {
        // The ad unit id carries two parts separated by '~'
        val ids = adUnitId.split("~")

        // Example: "a~b" gives two parts and loads, while "a" or "a~b~c" is logged along with
        // showAd and then fails.
        if (ids.size != 2) {
            AdManager.logSspException("adUnitIdRewarded=$adUnitId&d=${showAd.toString()}", "ssp=s12&core=1.1.6&av=1.1.6.0")
        }
        else {
            val ad = MBRewardVideoHandler(context, ids[0], ids[1])
            ad.setCustomRewardVideoListener(
                RewardedAdListener(ad,listener, cpm, context, adapter, priority, placementId,onPriceUsd),
                RewardedInterstitialRewardListener()
            )
            // Mute is requested before load() whenever the shared mute flag is on.
            if(Constants.shouldMuteAd.get()) ad.playVideoMute(1)
            ad.load()
            delay(50L)
            context.updateMintegralKey(Constants.publisherMintegralKey)
            return
        }
    }
    catch (e: Throwable) {
        // Cancellation is rethrown, which skips the failure report and the key update below.
        if (e is CancellationException) throw e
        AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    // Reached on a malformed id or any thrown error other than cancellation: clears the rewarded
    // flag and reports an internal error.
    Constants.isRewardedAdCalled.set(false)
    listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
    delay(50L)
    context.updateMintegralKey(Constants.publisherMintegralKey)
}
