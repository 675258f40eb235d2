/*
 * Adapts the native-ad loaded callback to BannerAdLoader.showNativeBanner. The constructor
 * captures every other argument that call needs, and each loaded NativeAd is forwarded with them
 * as the last argument. ref is passed on as the same mutable Ref.ObjectRef, not as a copy of its
 * current string.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s14.AdManagerSsp

class NativeAdLoadedListener(
    private val ref: Ref.ObjectRef<String>,
    private val context: Context,
    private val price: Double,
    private val list: List<AdFormat>,
    private val adManagerSsp: AdManagerSsp,
    private val size: Int,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val onPaid: (rate: Double) -> Unit
) :
    NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        BannerAdLoader.showNativeBanner(
            ref,
            context,
            price,
            list,
            adManagerSsp,
            size,
            adUnitId,
            listener,
            onPaid,
            nativeAd
        )
    }
}
