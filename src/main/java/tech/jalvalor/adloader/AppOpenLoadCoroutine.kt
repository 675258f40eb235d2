/*
 * Loads one full-screen RTB ad for the app-open format: run builds the ad, attaches a listener,
 * and starts the load at floorPrice. On success, the listener caches the ad with AdManager under
 * AdFormat.AO, passes the price to callback, then notifies the CrackleAdListener. On failure, it
 * forwards the SDK error code and message. Exceptions thrown while building or starting the load
 * are logged and reported as the adapter's internal error.
 */
package tech.jalvalor.adloader

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.s10.RtbSsp

class AppOpenLoadCoroutine(
    private val adUnit: String,
    private val context: Context,
    private val floorPrice: Double,
    private val listener: CrackleAdListener,
    private val adapter: RtbSsp,
    private val size: Int,
    private val placement: String,
    private val callback: (Double) -> Unit
) {
    fun run() {
        try {
            // When adUnit is exactly "DefaultInterstitial", the package name is appended, giving
            // for example "DefaultInterstitial_com.example.app". Any other unit id is used
            // unchanged.
            val ad = CrackleRtbInterstitialAd(
                if (adUnit == "DefaultInterstitial")
                    "DefaultInterstitial_" + context.packageName
                else adUnit
            )
            ad.listener = object : CrackleRtbInterstitialAdListener {
                override fun onAdLoadFailed(error: AdError) {
                    // Both load outcomes are posted to the process lifecycleScope on
                    // Dispatchers.Main, so listener calls run on the main thread whichever thread
                    // the SDK reports on.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        listener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }
                }

                override fun onAdLoadSucceeded(p: AdDataFullScreen) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        val cpm = p.cpm
                        val data = CrackleAd(cpm, 0, 0)
                        // The ad is cached before callback and onAdLoaded run, so it is already
                        // stored when they fire. A size of zero or below falls back to 55.
                        AdManager.cacheAd(
                            context.applicationContext,
                            adapter.name,
                            AdFormat.AO,
                            ad,
                            if (size > 0) size else 55,
                            placement,
                            data,
                            ""
                        )
                        // callback receives cpm divided by 1000, so a cpm of 2500.0 gives 2.5. The
                        // listener gets the raw cpm.
                        callback(cpm / 1000.0)
                        listener.onAdLoaded(cpm)
                    }
                }

                // Display-stage events are ignored by this loader.
                override fun onAdClicked() {}

                override fun onAdDismissed() {}

                override fun onAdDisplayed() {}

                override fun onAdImpression() {}

                override fun onAdFailedToDisplay(errMsg: String) {}
            }
            ad.load(context, floorPrice)
        } catch (e: Throwable) {
            // This catch only covers synchronous failures from construction or ad.load.
            // Asynchronous failures arrive through onAdLoadFailed instead.
            AdManager.logSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
            listener.onAdFailedToLoad(adapter.createInternalError())
        }
    }
}
