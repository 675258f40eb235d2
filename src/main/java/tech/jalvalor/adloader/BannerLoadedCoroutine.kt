/*
 * Handles a successful banner load. It makes the request id unique, detaches the banner view from
 * any parent, caches the view with AdManager, then reports the price. The requestId ref is shared,
 * so the suffixed id written here is the key the impression handler later passes to
 * removeReturnedCacheAd.
 */
package tech.jalvalor.adloader

import android.content.Context
import android.view.ViewGroup
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.s10.RtbSsp

class BannerLoadedCoroutine(
    private val requestId: Ref.ObjectRef<String>,
    private val banner: CrackleRtbBannerView,
    private val data: AdData,
    private val context: Context,
    private val adapter: RtbSsp,
    private val sizes: List<AdFormat>,
    private val size: Int,
    private val placement: String,
    private val callback: (Double) -> Unit,
    private val listener: CrackleAdViewAdListener
) {
    fun run() {
        // Appends "_" and the current epoch millis, so "req" becomes something like
        // "req_1700000000000". Each run adds another suffix to the same ref.
        requestId.element = requestId.element + "_" + System.currentTimeMillis()
        // Detaching lets the cached view be added to another container later. A parent that is not
        // a ViewGroup is left in place.
        if (banner.parent != null) {
            (banner.parent as? ViewGroup)?.removeView(banner)
        }
        val crackleAd = CrackleAd(data.cpm, data.width, data.height)
        // Only sizes[0] is used as the format, so sizes must not be empty. Non-positive size falls
        // back to 55.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            sizes[0],
            listOf(banner),
            if (size > 0) size else 55,
            placement,
            crackleAd,
            requestId.element
        )
        // As in the app-open path, callback gets cpm/1000 while the listener gets the raw cpm.
        callback(data.cpm / 1000.0)
        listener.onAdLoaded(data.cpm)
    }
}
