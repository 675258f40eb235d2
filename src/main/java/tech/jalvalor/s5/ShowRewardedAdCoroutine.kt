/*
 * Shows a bid-loaded rewarded video. run accepts the ad only when it is an
 * MBBidRewardVideoHandler: it attaches a ShowRewardedAdListener for display, dismissal and failure
 * and a ShowRewardedAdRewardListener for rewards, then calls showFromBid. Any other ad type, or
 * any Throwable thrown while attaching or showing, is logged and falls through to the failure path
 * below.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler

import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class ShowRewardedAdCoroutine(
    private val ad: Any,
    private val listener: CrackleAdListener,
    private val mintegralSsp: MintegralBiddingSsp,
    private val onDisplayed: () -> Unit,
    private val rewardListener: CrackleUserRewardListener,
) {
    fun run() {
        try {
            when (ad) {
                is MBBidRewardVideoHandler -> {
                    with(ad) {
                        // Both listeners are registered before showFromBid so that callbacks
                        // raised by the show reach them. The handler is passed as this so they can
                        // clear its video cache.
                        setCustomRewardVideoListener(
                            ShowRewardedAdListener(
                                listener = listener,
                                ad = this,
                                onDisplayed = onDisplayed
                            ),
                            ShowRewardedAdRewardListener(
                                rewardListener = rewardListener
                            )
                        )
                        showFromBid()
                    }
                    // Returning skips the failure path. From here on, the listeners reset
                    // Constants.isRewardedAdCalled.
                    return
                }

                else -> {
                    AdManager.logSspException("adRewarded=$ad", "ssp=s5&core=1.1.6&av=1.1.6.0")
                }
            }
        } catch (throwable: Throwable) {
            AdManager.logSspException(throwable.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
        }
        // Reached only when the ad could not be shown.
        Constants.isRewardedAdCalled.set(false)
        listener.onAdFailedToShow(mintegralSsp.internalErrorMsg)
    }
}
