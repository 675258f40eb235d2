/*
 * Receives the result of the interstitial request started by InterstitialAdLoader. A loaded ad is
 * cached with AdManager under format I, and its paid events are forwarded to onPaid in currency
 * units. Success is reported only once, through the loaded flag shared with the native request. A
 * failure decrements the shared counter and is reported only when no request remains and nothing
 * has loaded.
 */
package tech.jalvalor.adnetwork

import android.content.Context

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

class InterstitialLoadCallback(
    private val context: Context,
    private val counter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val ssp: AdManagerSsp,
    private val size: Int,
    private val tag: String,
    private val onPaid: (Double) -> Unit,
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // A null responseInfo is still passed, as the text "null".
        AdManager.loadConfig(context, "${adError.responseInfo}")
        // If the native request is still pending, the count goes from 2 to 1 and nothing is
        // reported. If it failed earlier, the count goes from 1 to 0 with loaded false, so this
        // error, not the native one, reaches the listener.
        if (counter.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                adsError = AdsError(
                    code = adError.code,
                    message = adError.message,
                ),
            )
        }
    }

    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        AdManager.loadConfig(context, ad.responseInfo.toString())
        val interstitial = CrackleAd(
            eCpm = price,
            width = 0,
            height = 0,
        )
        // Falls back to 230 when size is 0 or below, not the 55 used for native ads. The
        // interstitial object itself is cached.
        AdManager.cacheAd(
            context = context.applicationContext,
            adUnitId = ssp.name,
            adFormat = AdFormat.I,
            ad = ad,
            millis = if (size > 0) size else 230,
            name = tag,
            ssp = interstitial,
            coreIdentifier = "",
        )
        ad.onPaidEventListener = OnPaidEventListener {
            onPaid.invoke(it.valueMicros / 1000000.0)
        }
        // Reports only if the native ad has not already set the flag; either way the ad stays
        // cached.
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }
}
