/*
 * Shows an already loaded full-screen ad for a rewarded placement, and accepts either a rewarded
 * or an interstitial ad object. invoke picks a branch by the ad's runtime type and readiness,
 * attaches a listener that forwards the ad's callbacks to the caller, and shows the ad on the
 * given activity. A show failure is logged and reported only when neither branch shows the ad or
 * showing throws. The interstitial listener forwards each callback through the process lifecycle
 * scope on the main thread.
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
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.s10.RtbSsp

internal class ShowRewardedLambda(
    private val ad: Any?,
    private val activity: Activity,
    private val listener: CrackleAdListener,
    private val adapter: RtbSsp,
    private val onImpression: () -> Unit,
    private val rewardListener: CrackleUserRewardListener
) {
    suspend operator fun invoke() {
        try {
            when {
                ad is CrackleRtbRewardedAd && ad.isReady -> {
                    // The listener is attached before show, so callbacks raised while showing
                    // already reach the caller.
                    ad.setListener(
                        RewardedAdBridge(
                            listener,
                            adapter,
                            onImpression,
                            rewardListener
                        )
                    )
                    ad.show(activity)
                    // Returning skips the failure report at the end; only the fall-through paths
                    // reach it.
                    return
                }

                // An interstitial can fill the rewarded slot, so its listener also carries
                // rewardListener for dismissal handling.
                ad is CrackleRtbInterstitialAd && ad.isReady -> {
                    ad.setListener(
                        RewardedInterstitialListener(listener, rewardListener, adapter, onImpression)
                    )
                    ad.show(activity)
                    return
                }

                else -> AdManager.logSspException("ad=$ad", "ssp=s10&sv=2.2.11&av=1.1.6.1")
            }
        } catch (t: Throwable) {
            // Any Throwable, including one from setListener or show, is logged and then falls
            // through to the failure report.
            AdManager.logSspException(t.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        }
        // Reached when no ready ad could be shown or showing threw
        listener.onAdFailedToShow(adapter.createInternalError())
    }

    /**
     * Load callbacks are left empty because the ad is already loaded when this listener is
     * attached.
     */
    class RewardedInterstitialListener(
        private val adListener: CrackleAdListener,
        private val rewardListener: CrackleUserRewardListener,
        private val adapter: RtbSsp,
        private val onImpression: () -> Unit
    ) : CrackleRtbInterstitialAdListener {
        override fun onAdLoadSucceeded(p: AdDataFullScreen) {}

        override fun onAdLoadFailed(error: AdError) {}

        override fun onAdDisplayed() {
            // Each forward is launched on Dispatchers.Main, so the caller's listener runs on the
            // main thread whatever thread the SDK calls from.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                adListener.onAdDisplayed()
            }
        }

        override fun onAdFailedToDisplay(errMsg: String) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // Reports the failure first and then logs it, the same order as invoke's
                // fall-through path.
                adListener.onAdFailedToShow(adapter.createInternalError())
                AdManager.logSspException(
                    "onAdFailedToDisplayInterstitialInRewardedInt=$errMsg",
                    "ssp=s10&sv=2.2.11&av=1.1.6.1"
                )
            }
        }

        override fun onAdClicked() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                adListener.onAdClicked()
            }
        }

        override fun onAdImpression() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // The impression goes to the onImpression callback, not to adListener.
                onImpression.invoke()
            }
        }

        override fun onAdDismissed() {
            // Dismissal passes both listeners to fallbackAdDismissed; this class grants no reward
            // itself.
            ProcessLifecycleOwner.get().lifecycleScope.launch(
                Dispatchers.Main,
                block = { fallbackAdDismissed(adListener, rewardListener) }
            )
        }
    }

}
