/*
 * Reports load-level events of the native request that InterstitialAdLoader starts next to the
 * interstitial. Clicks go to the listener and impressions to onImpression. A failure reaches the
 * listener only when this request was the last one pending and nothing has loaded.
 */
package tech.jalvalor.adnetwork

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * AdListener for the native request that runs next to the interstitial request.
 */
class InterstitialAdListener(
    private val counter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) : AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let {
            AdManager.loadConfig(context, "$it")
        }
        // counter and loaded are shared with InterstitialLoadCallback. With two requests pending,
        // the first failure only drops the count from 2 to 1 and reports nothing.
        if (counter.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                adsError = AdsError(
                    code = adError.code,
                    message = adError.message
                )
            )
        }
    }

    override fun onAdImpression() {
        onImpression.invoke()
    }
}
