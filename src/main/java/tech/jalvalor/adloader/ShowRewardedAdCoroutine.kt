/*
 * Shows a preloaded full-screen ad for a rewarded placement and passes its events on to the app's
 * listeners. show() checks the held ad object's type and readiness, sets a listener that forwards
 * display, click, dismissal, reward, impression and display-failure events, and then calls show
 * with the activity. Each forwarded event is launched on the main dispatcher in the process
 * lifecycle scope, so the listener runs on the main thread after the ad callback returns. When no
 * ad is shown, because the object is another type, is not ready, or an exception was thrown, the
 * caller gets onAdFailedToShow with the adapter's internal error.
 */
package tech.jalvalor.adloader

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.s10.RtbSsp
import tech.jalvalor.core_sdk.CrackleReward as UserReward

/**
 * adObject is untyped, and only the two ad classes checked in show() can be displayed. Any other
 * object is logged and reported as a failure.
 */
internal class ShowRewardedAdCoroutine(
    private val adObject: Any,
    private val activity: Activity,
    private val adListener: CrackleAdListener,
    private val adapter: RtbSsp,
    private val impressionCallback: () -> Unit,
    private val rewardListener: CrackleUserRewardListener,
) {

    /**
     * Returns as soon as show has been requested or the failure has been reported. Later events
     * arrive through the listener set here, not through this call.
     */
    suspend fun show() {
        try {
            when {
                // The smart cast works because adObject is a private val. If the object is not
                // ready, this branch is skipped, and a rewarded ad that is not ready ends in the
                // else branch.
                adObject is CrackleRtbRewardedAd && adObject.isReady -> {
                    adObject.setListener(object : CrackleRtbRewardedAdListener {
                        // Load callbacks do nothing here, because this path runs only after
                        // isReady was true.
                        override fun onAdLoadSucceeded(p: AdDataFullScreen) {
                        }

                        override fun onAdLoadFailed(error: AdError) {
                        }

                        override fun onAdDisplayed() {
                            // Launching on the main dispatcher keeps the adListener call on the
                            // main thread whatever thread the event comes from. The call runs
                            // later, not inside this callback.
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdDisplayed()
                            }
                        }

                        override fun onAdClicked() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdClicked()
                            }
                        }

                        override fun onAdDismissed() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdDismissed()
                            }
                        }

                        override fun onUserRewarded(rwd: CrackleReward) {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                // The reward's amount and type are copied into the app-facing
                                // reward type.
                                rewardListener.onUserRewarded(UserReward(rwd.amount, rwd.type))
                            }
                        }

                        override fun onAdFailedToDisplay(errMsg: String) {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                // The error message goes only to the log, and the listener always
                                // gets the adapter's generic internal error.
                                adListener.onAdFailedToShow(adapter.createInternalError())
                                AdManager.logSspException(
                                    "onAdFailedToDisplayRewarded=$errMsg",
                                    "ssp=s10&sv=2.2.11&av=1.1.6.1"
                                )
                            }
                        }

                        override fun onAdImpression() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                impressionCallback.invoke()
                            }
                        }
                    })
                    adObject.show(activity)
                    // Returning here skips the failure report at the end of show(). Without it, a
                    // shown ad would also be reported as failed.
                    return
                }

                adObject is CrackleRtbInterstitialAd && adObject.isReady -> {
                    // An interstitial shown in place of a rewarded ad grants a default reward on dismissal
                    adObject.setListener(object : CrackleRtbInterstitialAdListener {
                        override fun onAdLoadSucceeded(p: AdDataFullScreen) {
                        }

                        override fun onAdLoadFailed(error: AdError) {
                        }

                        override fun onAdDisplayed() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdDisplayed()
                            }
                        }

                        override fun onAdClicked() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdClicked()
                            }
                        }

                        override fun onAdDismissed() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdDismissed()
                                // Dismissal is reported before the default reward, inside the same
                                // coroutine, so the reward always comes after the dismissal. Any
                                // dismissal of the interstitial grants the reward.
                                rewardListener.onUserRewarded(UserReward())
                            }
                        }

                        override fun onAdFailedToDisplay(errMsg: String) {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                adListener.onAdFailedToShow(adapter.createInternalError())
                                AdManager.logSspException(
                                    "onAdFailedToDisplayInterstitialInRewarded=$errMsg",
                                    "ssp=s10&sv=2.2.11&av=1.1.6.1"
                                )
                            }
                        }

                        override fun onAdImpression() {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                impressionCallback.invoke()
                            }
                        }
                    })
                    adObject.show(activity)
                    return
                }

                else -> AdManager.logSspException("ad=$adObject", "ssp=s10&sv=2.2.11&av=1.1.6.1")
            }
        } catch (e: Throwable) {
            // An exception from the type checks, the listener setup or show is logged with its
            // stack trace, and control then falls through to the failure report.
            AdManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        }

        // Reached only when neither branch returned.
        adListener.onAdFailedToShow(adapter.createInternalError())
    }
}
