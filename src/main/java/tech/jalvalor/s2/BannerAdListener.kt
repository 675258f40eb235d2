/*
 * Turns LevelPlay banner view events into core SDK events for whatever format the listener was
 * built with. A successful load detaches the view from its parent and caches it as a one-item list
 * with its size and eCPM. It then registers the impression callback by auction id, reports the
 * revenue and notifies the listener. A failed load destroys the view before reporting the mapped
 * error, and clicks are forwarded.
 */
package tech.jalvalor.s2

import android.content.Context
import android.view.ViewGroup
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerAdListener(
    private val bannerView: LevelPlayBannerAdView,
    private val listener: CrackleAdViewAdListener,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val adFormat: AdFormat,
    private val timeout: Int,
    private val placement: String,
    private val callback: () -> Unit,
    private val onRevenue: (Double) -> Unit
) : LevelPlayBannerAdViewListener {

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // The view is destroyed before the failure is reported, so it must not be reused
        // afterwards.
        bannerView.destroy()
        listener.onAdFailedToLoad(adapter.toAdsError(error))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // detach the banner from any previous container before caching it
        if (bannerView.parent != null) {
            // Only the banner leaves that parent. A non-ViewGroup parent is left as is.
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        }
        val ecpm = adInfo.revenue * 1000
        // Width and height are the view's current laid-out size in pixels, which is 0 if no layout
        // pass has run yet.
        val crackleAd = CrackleAd(ecpm, bannerView.width, bannerView.height)
        // Banners fall back to 55 rather than the 230 used by the full-screen formats, so a
        // timeout of 0 or -1 caches with 55.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            adFormat,
            listOf(bannerView),
            // fall back to the default timeout when none is given
            if (timeout <= 0) 55 else timeout,
            placement,
            crackleAd,
            ""
        )
        LevelPlaySsp.callbacks[adInfo.auctionId] = callback
        onRevenue(adInfo.revenue)
        listener.onAdLoaded(ecpm)
    }
}
