/*
 * Handles Mintegral native callbacks for one load. A successful load wraps the first campaign
 * through adapter.createNativeAd and caches it under a timestamped key, and an impression removes
 * that same key from the returned-ad cache. The key field is rewritten in onAdLoaded, so
 * impression handling relies on the load having run first.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class NativeLoadListener(
    private val listener: CrackleAdViewAdListener,
    private val handler: MBNativeHandler,
    private var cacheKey: String,
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val adFormat: AdFormat,
    private val cacheSeconds: Int,
    private val cacheSource: String,
    private val onPrice: (Double) -> Unit,
    private val onImpression: () -> Unit,
) : NativeListener.NativeAdListener {

    override fun onAdClick(campaign: Campaign?) {
        listener.onAdClicked()
    }

    override fun onAdLoadError(message: String?) {
        // The handler is released before the failure is reported, and a null message becomes an
        // empty string.
        handler.release()
        listener.onAdFailedToLoad(AdsError(0, message ?: ""))
    }

    override fun onAdLoaded(campaigns: MutableList<Campaign>?, adCount: Int) {
        if (campaigns.isNullOrEmpty()) return
        // Example: cacheKey "n" becomes "n_" followed by the current milliseconds, so two loads
        // from the same base key in different milliseconds get different entries.
        cacheKey = "${cacheKey}_${System.currentTimeMillis()}"
        val crackleAd = CrackleAd(price, 0, 0)
        // A cacheSeconds of zero or less falls back to 55.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            adFormat,
            adapter.createNativeAd(campaigns[0], handler, context),
            if (cacheSeconds > 0) cacheSeconds else 55,
            cacheSource,
            crackleAd,
            cacheKey
        )
        onPrice(price / 1000.0)
        listener.onAdLoaded(price)
    }

    override fun onLoggingImpression(adSource: Int) {
        AdManager.removeReturnedCacheAd(cacheKey)
        onImpression()
    }

    override fun onAdFramesLoaded(frames: MutableList<Frame>?) {
        // No action needed
    }
}
