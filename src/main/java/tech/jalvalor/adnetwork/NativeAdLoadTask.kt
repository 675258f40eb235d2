/*
 * Starts one native ad request for a placement. When the ad arrives, it wraps and caches the ad in
 * AdManager, wires up paid-event reporting and tells the listener the ad loaded at the bid price.
 * The cache key lives in a Ref shared between the load lambda and NativeAdListener, so the key
 * written on load is the one removed on impression. Any Throwable thrown while building or
 * starting the request goes to AdmobVersionReporter and becomes the SSP's internal error for the
 * listener.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s14.AdManagerSsp

internal class NativeAdLoadTask(
    private val cacheKey: String,
    private val context: Context,
    private val adUnitId: String,
    private val adManagerSsp: AdManagerSsp,
    private val bidPrice: Double,
    private val extras: Bundle,
    private val listener: CrackleAdViewAdListener,
    private val priority: Int,
    private val placementId: String,
    private val onPaidEvent: (Double) -> Unit,
    private val onImpression: () -> Unit
) {
    fun load() = try {
        // A mutable holder, so the lambda below and NativeAdListener read and write the same key;
        // for example, key "k" becomes "k_<millis>" once the ad loads.
        val ref = Ref.ObjectRef<String>()
        ref.element = cacheKey
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd {
                // The suffix is appended on every delivery, so a second delivery would extend a
                // key that already carries one.
                ref.element += "_${System.currentTimeMillis()}"
                AdManager.loadConfig(context, it.responseInfo.toString())
                val ad = CrackleAd(bidPrice, 0, 0)
                AdManager.cacheAd(
                    context.applicationContext,
                    adManagerSsp.name,
                    AdFormat.N,
                    adManagerSsp.wrapNativeAd(it, context),
                    if (priority > 0) priority else 55,
                    placementId,
                    ad,
                    ref.element
                )
                // valueMicros is divided by 1,000,000, so 2,500,000 micros reaches onPaidEvent as
                // 2.5.
                it.setOnPaidEventListener { adValue ->
                    onPaidEvent.invoke(adValue.valueMicros.toDouble() / 1000000)
                }
                listener.onAdLoaded(bidPrice)
            }.withAdListener(
                NativeAdListener(context, listener, ref, onImpression)
            ).withNativeAdOptions(
                NativeAdOptions.Builder().build()
            ).build()
        adLoader.loadAd(adManagerSsp.buildAdManagerRequest(bidPrice, extras))
    } catch (t: Throwable) {
        // Only exceptions thrown synchronously inside load() land here; exceptions in callbacks
        // that run after load() returns do not reach this block.
        val stackTrace = t.stackTraceToString()
        AdmobVersionReporter.reportVersion(
            StringBuilder("ssp=s14&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdManager,
            stackTrace
        )
        listener.onAdFailedToLoad(adManagerSsp.createInternalError())
    }
}
