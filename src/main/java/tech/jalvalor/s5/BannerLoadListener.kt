/*
 * Handles the SDK's banner events for one request. On success it gives the shared cache key a
 * timestamp suffix, wraps the banner in a centered FrameLayout sized from the banner size, and
 * caches that layout with a bid carrying the CPM and dimensions. It then reports revenue and the
 * load. The impression callback removes the cached entry by the suffixed key, so it matches only
 * after a load has succeeded. Clicks go to the listener, and a failure releases the view.
 */
package tech.jalvalor.s5

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import kotlin.jvm.internal.Ref

class BannerLoadListener(
    private val view: MBBannerView,
    private val listener: CrackleAdViewAdListener,
    private val cacheKeyRef: Ref.ObjectRef<String>,
    private val context: Context,
    private val cpm: Double,
    private val bannerSize: BannerSize,
    private val adapter: MintegralSsp,
    private val adFormat: AdFormat,
    private val height: Int,
    private val cacheKey: String,
    private val onRevenue: (revenue: Double) -> Unit,
    private val onImpression: () -> Unit
) : BannerAdListener {
    override fun showFullScreen(ids: MBridgeIds?) {
    }

    /**
     * The view is released before reporting, and the error code is always 0 because this callback
     * gives none.
     */
    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
        view.release()
        listener.onAdFailedToLoad(AdsError(0, message ?: ""))
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        // The ref is shared with the caller, so the suffix is seen outside too, e.g. "abc" becomes
        // "abc_" plus the current milliseconds; a second success would append again.
        cacheKeyRef.element += "_" + System.currentTimeMillis()

        val frameLayout = FrameLayout(context)
        val layoutParams = FrameLayout.LayoutParams(
            adapter.dpToPx(context, bannerSize.width.toFloat()),
            adapter.dpToPx(context, bannerSize.height.toFloat()),
            Gravity.CENTER
        )
        frameLayout.layoutParams = layoutParams
        frameLayout.removeAllViews()
        // The banner gets the same pixel size as its container, so it fills it.
        view.layoutParams = ViewGroup.LayoutParams(
            adapter.dpToPx(context, bannerSize.width.toFloat()),
            adapter.dpToPx(context, bannerSize.height.toFloat())
        )
        frameLayout.addView(view)

        val adBid = CrackleAd(cpm, bannerSize.width, bannerSize.height) // Pass bid details here

        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            adFormat,
            listOf(frameLayout),
            if (height > 0) height else 55,
            cacheKey,
            adBid,
            cacheKeyRef.element
        )
        onRevenue(cpm / 1000)
        listener.onAdLoaded(cpm)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
    }

    override fun onLogImpression(ids: MBridgeIds?) {
        // This reads the ref's current value, which includes the suffix set on load.
        AdManager.removeReturnedCacheAd(
            cacheKeyRef.element
        )
        onImpression()
    }

    override fun onClick(ids: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}
}
