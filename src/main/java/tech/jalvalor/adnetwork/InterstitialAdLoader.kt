/*
 * Starts an Ad Manager interstitial request and, when nativeAdUnitId is not empty, a native
 * request as well, both built from the same price and bundle. The two share a pending-request
 * counter and a loaded flag. Whichever ad arrives first sets the flag and triggers the only
 * onAdLoaded. onAdFailedToLoad is reported only once every request has failed and none has loaded.
 * Each successful ad is cached before the flag is checked, so a later arrival is still cached but
 * not reported.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

internal class InterstitialAdLoader(
    private val nativeAdUnitId: String,
    private val context: Context,
    private val adUnitId: String,
    private val ssp: AdManagerSsp,
    private val price: Double,
    private val bundle: Bundle,
    private val listener: CrackleAdListener,
    private val size: Int,
    private val tag: String,
    private val onPaid: (Double) -> Unit,
    private val onImpression: () -> Unit,
) {
    fun load() {
        try {
            val loaded = AtomicBoolean(false)
            // One pending request per ad unit; failure is reported only after all of them fail.
            val counter = AtomicInteger(if (nativeAdUnitId.isNotEmpty()) 2 else 1)
            // The interstitial and the native request each get their own request object from
            // buildAdManagerRequest.
            val adRequest = ssp.buildAdManagerRequest(price, bundle)
            AdManagerInterstitialAd.load(
                context,
                adUnitId,
                adRequest,
                InterstitialLoadCallback(
                    context,
                    counter,
                    loaded,
                    listener,
                    price,
                    ssp,
                    size,
                    tag,
                    onPaid,
                ),
            )
            // An empty nativeAdUnitId skips the native request, which matches the counter of 1 set
            // above.
            if (nativeAdUnitId.isNotEmpty()) {
                AdLoader.Builder(context, nativeAdUnitId)
                    .forNativeAd { ad ->
                        showNativeInterstitial(
                            price,
                            context,
                            ssp,
                            size,
                            tag,
                            loaded,
                            listener,
                            onPaid,
                            ad,
                        )
                    }
                    .withAdListener(
                        InterstitialAdListener(
                            counter,
                            loaded,
                            listener,
                            context,
                            onImpression,
                        ),
                    )
                    .withNativeAdOptions(
                        NativeAdOptions.Builder().build(),
                    )
                    .build()
                    .loadAd(
                        ssp.buildAdManagerRequest(price, bundle),
                    )
            }
        } catch (e: Throwable) {
            // Any throwable from setting up either request is reported and turned into an internal
            // error for the listener.
            AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString())
            listener.onAdFailedToLoad(ssp.createInternalError())
        }
    }

    companion object {
        /**
         * Caches the native ad under format R with zero size and an empty core identifier, then
         * reports success unless the interstitial already has.
         */
        private fun showNativeInterstitial(
            price: Double,
            context: Context,
            ssp: AdManagerSsp,
            size: Int,
            tag: String,
            loaded: AtomicBoolean,
            listener: CrackleAdListener,
            onPaid: (Double) -> Unit,
            ad: NativeAd,
        ) {
            // A null responseInfo skips loadConfig here, whereas the banner paths pass the text
            // "null".
            ad.responseInfo?.let {
                AdManager.loadConfig(context, "$it")
            }
            val interstitial = CrackleAd(
                eCpm = price,
                width = 0,
                height = 0,
            )
            // millis is size when positive, else 55, while the interstitial callback falls back to
            // 230.
            AdManager.cacheAd(
                context = context.applicationContext,
                adUnitId = ssp.name,
                adFormat = AdFormat.R,
                ad = ssp.wrapNativeAd(ad, context),
                millis = if (size > 0) size else 55,
                name = tag,
                ssp = interstitial,
                coreIdentifier = "",
            )
            ad.onPaidEventListener = OnPaidEventListener {
                onPaid.invoke(it.valueMicros / 1000000.0)
            }
            // compareAndSet lets only the first of the two ads call onAdLoaded. If the
            // interstitial arrived first, this returns false and the native ad stays cached but
            // unreported.
            if (loaded.compareAndSet(false, true)) {
                listener.onAdLoaded(price)
            }
        }
    }
}
