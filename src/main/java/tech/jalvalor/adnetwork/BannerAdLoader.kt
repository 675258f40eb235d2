/*
 * Requests one ad slot through a Google Mobile Ads AdLoader that accepts either a native ad or an
 * Ad Manager banner view, and hands whichever arrives to the matching companion method. The
 * request may ask for several banner sizes, one set for each format in the list. Both methods
 * append a timestamp to the shared id holder and build a CrackleAd carrying the price and size.
 * Each then passes the response info to AdManager.loadConfig and caches the ad under ssp.name
 * through AdManager.cacheAd. Finally it forwards paid events to onPaid in currency units and
 * reports onAdLoaded(price). Load-level events go to BannerAdListener2, which receives the same id
 * holder.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s14.AdManagerSsp

/**
 * Holds the settings for one request. Each load() call builds its own id holder and AdLoader, so
 * repeated calls share no state and the timestamp suffix never piles up. formats must be
 * non-empty: its first entry chooses the request shape and the cached format, while every entry
 * adds its sizes to the banner request.
 */
internal class BannerAdLoader(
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
     * Any throwable while building or sending the request is caught here, reported, and turned
     * into onAdFailedToLoad with ssp.createInternalError(), so it never escapes load().
     */
    fun load() {
        try {
            // Only B, LB and AB pass their p value to the request builder; any other first format
            // builds the request from price and bundle alone. An empty formats list throws here
            // and ends in the catch below.
            val adRequest = when (val format = formats[0]) {
                is AdFormat.B -> ssp.buildAdManagerRequest(price, bundle, format.p)
                is AdFormat.LB -> ssp.buildAdManagerRequest(price, bundle, format.p)
                is AdFormat.AB -> ssp.buildAdManagerRequest(price, bundle, format.p)
                else -> ssp.buildAdManagerRequest(price, bundle)
            }
            // Shared with the ad listener; a timestamp is appended once an ad loads.
            val localBaseId = Ref.ObjectRef<String>().apply { element = baseId }
            // The loader accepts either a native ad or an Ad Manager banner view for the same
            // request, and each kind goes to its own companion method. The listener built below is
            // given the same id holder, so it sees the suffix once one of those methods has added
            // it.
            val adLoader = AdLoader.Builder(context, adUnitId)
                .forNativeAd { ad ->
                    showNativeBanner(
                        localBaseId,
                        context,
                        price,
                        formats,
                        ssp,
                        size,
                        tag,
                        listener,
                        onPaid,
                        ad,
                    )
                }
                .forAdManagerAdView(
                    { adManagerAdView ->
                        showAdManagerBanner(
                            localBaseId,
                            price,
                            context,
                            ssp,
                            formats,
                            size,
                            tag,
                            listener,
                            onPaid,
                            adManagerAdView,
                        )
                    },
                    *formats.flatMap { format -> ssp.getAdSizes(format, context) }.toTypedArray(),
                )
                .withAdListener(
                    BannerAdListener2(
                        context,
                        listener,
                        localBaseId,
                        onImpression,
                    ),
                )
                .withNativeAdOptions(
                    NativeAdOptions.Builder().build(),
                )
                .build()
            adLoader.loadAd(adRequest)
        } catch (e: Throwable) {
            // Sends the stack trace through AdmobVersionReporter with fixed query fragments before
            // the caller hears of the failure.
            AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString())
            listener.onAdFailedToLoad(ssp.createInternalError())
        }
    }

    companion object {
        /**
         * Handles a returned banner view. It detaches the view, records its size, caches it and
         * only then reports success, so the cache already holds the view when onAdLoaded is
         * called.
         */
        internal fun showAdManagerBanner(
            localBaseId: Ref.ObjectRef<String>,
            price: Double,
            context: Context,
            ssp: AdManagerSsp,
            format: List<AdFormat>,
            size: Int,
            tag: String,
            listener: CrackleAdViewAdListener,
            onPaid: (Double) -> Unit,
            adManagerAdView: AdManagerAdView,
        ) {

            // Appends the current time in milliseconds, so an id "abc" becomes "abc_" followed by
            // that number. The same holder is passed as coreIdentifier below and was handed to
            // BannerAdListener2, so this must run before caching.
            localBaseId.element += "_${System.currentTimeMillis()}"

            // A view that already has a parent cannot be added to another one, so it is removed
            // from that parent. A parent that is not a ViewGroup is left as is.
            val parent = adManagerAdView.parent
            if (parent != null) {
                (parent as? ViewGroup)?.removeView(adManagerAdView)
            }
            // Falls back to 320 by 250 when the view reports no ad size; the price becomes the
            // eCpm.
            val bannerAd = CrackleAd(
                eCpm = price,
                width = adManagerAdView.adSize?.width ?: 320,
                height = adManagerAdView.adSize?.height ?: 250,
            )
            val applicationContext = context.applicationContext
            // A string template turns a null responseInfo into the text "null", so loadConfig is
            // still called.
            AdManager.loadConfig(context, "${adManagerAdView.responseInfo}")
            // millis is size when positive, otherwise 55; a size of 0 or -1 gives 55. The cached
            // list holds the banner view itself.
            AdManager.cacheAd(
                context = applicationContext,
                adUnitId = ssp.name,
                adFormat = format[0],
                ad = listOf(adManagerAdView),
                millis = if (size > 0) size else 55,
                name = tag,
                ssp = bannerAd,
                coreIdentifier = localBaseId.element,
            )
            // valueMicros is converted to currency units, so 1,250,000 micros reaches onPaid as
            // 1.25.
            adManagerAdView.onPaidEventListener = OnPaidEventListener {
                onPaid(it.valueMicros / 1000000.0)
            }
            listener.onAdLoaded(price)
        }

        /**
         * Wraps a native ad in a fixed-size container. The default is 320x50 with the small
         * template. LB or LU switches to 320x100 with the large template, and RB or RU to 300x250
         * with the rectangle template, which also binds media.
         */
        internal fun showNativeBanner(
            localBaseId: Ref.ObjectRef<String>,
            context: Context,
            price: Double,
            format: List<AdFormat>,
            ssp: AdManagerSsp,
            size: Int,
            tag: String,
            listener: CrackleAdViewAdListener,
            onPaid: (Double) -> Unit,
            ad: NativeAd,
        ) {
            // Same timestamp suffix as in showAdManagerBanner, added before the id is cached.
            localBaseId.element += "_${System.currentTimeMillis()}"
            val container = RelativeLayout(context)
            // The content values are dp sizes for the CrackleAd, while the screen values are the
            // pixel sizes from ssp.dpToPx for the container. Each branch below changes both pairs
            // together.
            var contentWidth = 320
            var screenWidth = ssp.dpToPx(context, 320f)
            var contentHeight = 50
            var screenHeight = ssp.dpToPx(context, 50f)
            container.layoutParams = FrameLayout.LayoutParams(
                screenWidth,
                screenHeight,
            ).also { it.gravity = Gravity.CENTER }
            // Created with the default 320x50 and updated in place by the branches, so it always
            // ends with the container's dp size.
            val banner = CrackleAd(
                eCpm = price,
                width = contentWidth,
                height = contentHeight,
            )
            var nativeAdLayout = R.layout.native_banner_layout_template
            var binder = CrackleNativeAdViewBinder.Builder(nativeAdLayout)
                .setHeadlineTextViewId(R.id.headline_txt)
                .setAdvertiserTextViewId(R.id.secondary_txt)
                .setIconImageViewId(R.id.ad_icon)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setCallToActionButtonId(R.id.cta)
                .build()
            // LB and LU are matched by type, RB and RU by equality. A first format matching
            // neither keeps the small template.
            if (format[0] is AdFormat.LB || format[0] is AdFormat.LU) {
                screenHeight = ssp.dpToPx(context, 100f)
                contentHeight = 100
                container.layoutParams = FrameLayout.LayoutParams(
                    screenWidth,
                    screenHeight,
                ).also { it.gravity = Gravity.CENTER }
                banner.height = contentHeight

                nativeAdLayout = R.layout.native_large_layout_template
                binder = CrackleNativeAdViewBinder.Builder(nativeAdLayout)
                    .setHeadlineTextViewId(R.id.headline_txt)
                    .setBodyTextViewId(R.id.body_txt)
                    .setAdvertiserTextViewId(R.id.secondary_txt)
                    .setIconImageViewId(R.id.ad_icon)
                    .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta)
                    .build()
            } else if (format[0] == AdFormat.RB || format[0] == AdFormat.RU) {
                screenWidth = ssp.dpToPx(context, 300f)
                contentWidth = 300
                screenHeight = ssp.dpToPx(context, 250f)
                contentHeight = 250
                container.layoutParams = FrameLayout.LayoutParams(
                    screenWidth,
                    screenHeight,
                ).also { it.gravity = Gravity.CENTER }
                banner.width = contentWidth
                banner.height = contentHeight

                nativeAdLayout = R.layout.native_rectangle_layout_template
                binder = CrackleNativeAdViewBinder.Builder(nativeAdLayout)
                    .setHeadlineTextViewId(R.id.headline_txt)
                    .setBodyTextViewId(R.id.body_txt)
                    .setAdvertiserTextViewId(R.id.secondary_txt)
                    .setIconImageViewId(R.id.ad_icon)
                    .setMediaContentViewGroupId(R.id.ad_media)
                    .setStarRatingContentViewGroupId(R.id.rating_bar_frame)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta)
                    .build()
            }
            container.removeAllViews()
            // The native ad is wrapped, rendered with the chosen binder and placed in the
            // container. The container, not the NativeAd, is what gets cached.
            container.addView(ssp.showNativeAd(context, ssp.wrapNativeAd(ad, context), binder))
            val applicationContext = context.applicationContext
            AdManager.loadConfig(context, "${ad.responseInfo}")
            AdManager.cacheAd(
                context = applicationContext,
                adUnitId = ssp.name,
                adFormat = format[0],
                ad = listOf(container),
                millis = if (size > 0) size else 55,
                name = tag,
                ssp = banner,
                coreIdentifier = localBaseId.element,
            )
            // Same micros conversion as for the banner view, registered on the NativeAd rather
            // than on the container.
            ad.onPaidEventListener = OnPaidEventListener {
                onPaid(it.valueMicros / 1000000.0)
            }
            listener.onAdLoaded(price)
        }
    }
}
