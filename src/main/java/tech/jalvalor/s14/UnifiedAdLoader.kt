/*
 * Builds one Ad Manager request and one AdLoader that can fill with either a native ad or an Ad
 * Manager banner view, and sends each result to its own handler. The native handler, the banner
 * handler and the ad listener all share the same price, ssp and base-id holder. Any throw while
 * building or starting the load is reported with its stack trace, and becomes an internal load
 * error for the listener.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAdOptions

import kotlin.jvm.internal.Ref

import tech.jalvalor.adnetwork.AdmobVersionReporter
import tech.jalvalor.adnetwork.BannerAdLoader
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Loads one unified ad through a single AdLoader that can return either an Ad Manager banner view
 * or a native ad, as BannerAdLoader does for banners.
 */
internal class UnifiedAdLoader(
    private val formats: List<AdFormat>,
    private val ssp: AdManagerSsp,
    private val price: Double,
    private val bundle: Bundle,
    private val baseId: String,
    private val context: Context,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val size: Int,
    private val tag: String,
    private val onPaid: (Double) -> Unit,
    private val onImpression: () -> Unit,
) {
    /**
     * Only formats[0] decides the request shape. An empty list throws IndexOutOfBoundsException
     * here, and the catch below turns that into onAdFailedToLoad.
     */
    fun load() {
        try {
            val adRequest = when (val format = formats[0]) {
                is AdFormat.U -> ssp.buildAdManagerRequest(price, bundle, format.p)
                is AdFormat.LU -> ssp.buildAdManagerRequest(price, bundle, format.p)
                is AdFormat.AU -> ssp.buildAdManagerRequest(price, bundle, format.p)
                else -> ssp.buildAdManagerRequest(price, bundle)
            }
            // A single mutable holder goes to all three handlers, so a new element set by one of
            // them is seen by the others.
            val localBaseId = Ref.ObjectRef<String>().apply { element = baseId }
            // The accepted banner sizes are ssp.getAdSizes for every format, flattened into the
            // vararg. Native options use the builder defaults.
            AdLoader.Builder(context, adUnitId)
                .forNativeAd(
                    UnifiedNativeAdLoadedListener(localBaseId, context, price, ssp, formats, size, tag, listener, onPaid),
                )
                .forAdManagerAdView(
                    { adManagerAdView ->
                        BannerAdLoader.showAdManagerBanner(
                            localBaseId, price, context, ssp, formats, size, tag, listener, onPaid, adManagerAdView,
                        )
                    },
                    *formats.flatMap { format -> ssp.getAdSizes(format, context) }.toTypedArray(),
                )
                .withAdListener(UnifiedAdListener(context, listener, localBaseId, onImpression))
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
                .loadAd(adRequest)
        } catch (e: Throwable) {
            AdmobVersionReporter.reportVersion(
                StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString(),
            )
            listener.onAdFailedToLoad(ssp.createInternalError())
        }
    }
}
