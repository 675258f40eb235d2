/*
 * Creates an interstitial for the ad unit and starts a load at the floor price. On success it
 * caches the loaded ad with AdManager and then reports its price; a load failure goes to
 * InterstitialLoadFailedCoroutine. Both outcomes are handled on the main dispatcher in the
 * process-wide lifecycle scope, while display, click, impression and dismiss events are ignored. A
 * synchronous exception during setup is logged and turned into an internal error for the listener.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

internal suspend fun InterstitialLoadCoroutine(
    ssp: RtbSsp,
    context: Context,
    adUnitId: String,
    floorPrice: Double,
    listener: CrackleAdListener,
    expireSeconds: Int,
    ssId: String,
    priceLoaded: (Double) -> Unit
) {
    try {
        // As in the banner path, "DefaultInterstitial" becomes "DefaultInterstitial_" followed by
        // the app's package name.
        val interstitial = CrackleRtbInterstitialAd(
            if (adUnitId == "DefaultInterstitial")  "DefaultInterstitial_${context.packageName}"
            else adUnitId
        )
        // The listener is attached before load is called, so the load result has a handler to
        // reach.
        interstitial.listener = object : CrackleRtbInterstitialAdListener {
            override fun onAdLoadFailed(error: AdError) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    InterstitialLoadFailedCoroutine(listener, error)
                }
            }

            override fun onAdLoadSucceeded(p: AdDataFullScreen) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    val price = p.cpm
                    val ad = CrackleAd(price, 0, 0)
                    // The ad is cached with the application context and a lifetime of
                    // expireSeconds, or 55 when that value is zero or negative.
                    AdManager.cacheAd(
                        context.applicationContext,
                        ssp.name,
                        AdFormat.Interstitial,
                        interstitial,
                        if (expireSeconds > 0) expireSeconds else 55,
                        ssId,
                        ad,
                        ""
                    )
                    // The CPM is scaled to a single impression for priceLoaded: a cpm of 2.5 gives
                    // 0.0025, while onAdLoaded still receives the raw 2.5.
                    priceLoaded(price / 1000.0)
                    listener.onAdLoaded(price)
                }
            }

            override fun onAdDisplayed() {
            }

            override fun onAdFailedToDisplay(errMsg: String) {
            }

            override fun onAdClicked() {
            }

            override fun onAdImpression() {
            }

            override fun onAdDismissed() {
            }
        }
        interstitial.load(context, floorPrice)
    } catch (e: Throwable) {
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s10&sv=2.2.11&av=1.1.6.1"
        )
        listener.onAdFailedToLoad(ssp.createInternalError())
    }
}
