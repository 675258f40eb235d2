/*
 * Receives a loaded native ad and hands it, with every value this listener was built with, to
 * BannerAdLoader.showNativeBanner. It keeps no state of its own and does nothing else.
 */
package tech.jalvalor.s14

import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import kotlin.jvm.internal.Ref

import tech.jalvalor.adnetwork.BannerAdLoader
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class UnifiedNativeAdLoadedListener(
    private val ref: Ref.ObjectRef<String>,
    private val context: Context,
    private val bidPrice: Double,
    private val adManager: AdManagerSsp,
    private val list: List<AdFormat>,
    private val cacheExpiry: Int,
    private val placement: String,
    private val listener: CrackleAdViewAdListener,
    private val onPaidValue: (Double) -> Unit
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        // The arguments follow showNativeBanner's own order, which differs from the constructor's,
        // and the loaded ad comes last.
        BannerAdLoader.showNativeBanner(
            ref, context, bidPrice, list, adManager, cacheExpiry, placement,
            listener, onPaidValue, ad
        )
    }
}
