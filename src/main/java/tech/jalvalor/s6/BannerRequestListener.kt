/*
 * Handles the result of a banner ad-spot request. A failure destroys the spot and reports the SDK
 * error. A success wraps the ad in a new FrameLayout, reads its size and caches the view together
 * with the spot. The cache key sits in a Ref.ObjectRef, so the suffix added on success is seen by
 * any holder of the same reference, such as a BannerViewEventsListener that removes the cached
 * entry by that key.
 */
package tech.jalvalor.s6

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerRequestListener(
    private val cacheKey: Ref.ObjectRef<String>,
    private val context: Context,
    private val controller: InneractiveAdViewUnitController,
    private val price: Double,
    private val adapter: FyberSsp,
    private val adFormat: AdFormat,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        spot.destroy()
        listener.onAdFailedToLoad(
            AdsError(
                inneractiveErrorCode.ordinal,
                inneractiveErrorCode.name
            )
        )
    }

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // The current time is appended to make the key distinct per load, so "key" becomes
        // "key_<millis>". Each success on the same ref appends again, stacking suffixes.
        cacheKey.element += "_${System.currentTimeMillis()}"
        val adView = FrameLayout(context)
        // The container is wrap-content and centred, so it takes the ad's own size inside whatever
        // parent it is later added to.
        adView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        // The view is bound before the content width and height are read below, so those reads
        // happen on a bound controller.
        controller.bindView(adView)
        // Pixel sizes are converted to dp and then truncated by toInt; for example, 50.9 dp
        // becomes 50.
        val crackleAd = CrackleAd(
            price,
            adapter.pxToDp(context, controller.adContentWidth).toInt(),
            adapter.pxToDp(context, controller.adContentHeight).toInt()
        )
        // The cached object is a list with the view first and the spot second. A ttl of zero or
        // less falls back to 55 here, not 230 as in the full-screen formats. The key is the
        // suffixed one built above.
        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            adFormat,
            listOf(adView, spot),
            if (ttl > 0) ttl else 55,
            placementId,
            crackleAd,
            cacheKey.element
        )
        listener.onAdLoaded(price)
    }
}
