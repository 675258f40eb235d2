/*
 * Loads a bidding banner into an MBBannerView. On success it wraps the banner in a FrameLayout
 * sized from the chosen banner size and caches it with AdManager under a timestamped key. The
 * listener object created here drives the rest: load success caches the ad and reports the price,
 * load failure releases the view, and the impression callback removes the cached entry by the same
 * key. Input checks, exception handling and the trailing delay and updateMintegralKey call follow
 * the same pattern as the other load functions.
 */
package tech.jalvalor.s5

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Internal implementation to load Banner Ad
 */
internal suspend fun MintegralBiddingSsp.loadBannerAdInternal(
    bannerKey: String,
    adUnit: String,
    data: Any?,
    context: Context,
    adSize: AdFormat,
    listener: CrackleAdViewAdListener,
    price: Double,
    ttl: Int,
    placement: String,
    cacheBackupAd: (
        Double
    ) -> Unit,
    notifyImpression: () -> Unit
) {
    // Held in a var because onLoadSuccessed rewrites it and onLogImpression later reads the
    // rewritten value, so caching and removal use the same key.
    var key = bannerKey
    try {
        val adUnitParts = adUnit.split("~")
        if (adUnitParts.size != 2 || data !is String) {
            AdManager.logSspException(
                "adUnitBanner=$adUnit&d=$data",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val bannerView = MBBannerView(context)
            val bannerSize = getBannerSize(adSize)
            bannerView.setRefreshTime(0)
            bannerView.init(
                bannerSize,
                adUnitParts[0],
                adUnitParts[1]
            )
            bannerView.setBannerAdListener(
                object : BannerAdListener {
                    override fun onClick(ids: MBridgeIds?) {
                        listener.onAdClicked()
                    }

                    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                        // The view is released before failure is reported with code 0 and the SDK
                        // message, or an empty string when the message is null.
                        bannerView.release()
                        listener.onAdFailedToLoad(AdsError(0, message ?: ""))
                    }

                    override fun onLoadSuccessed(ids: MBridgeIds?) {
                        // For example "bk" becomes "bk_<current millis>"; each further success
                        // callback appends another suffix to the already suffixed key.
                        key = "${key}_${System.currentTimeMillis()}"
                        val layout = FrameLayout(context)
                        // The banner size gives width and height in dp, which are converted to
                        // pixels for both the wrapper and the banner view.
                        layout.layoutParams =
                            FrameLayout.LayoutParams(
                                dpToPx(context, bannerSize.width.toFloat()),
                                dpToPx(context, bannerSize.height.toFloat()),
                                Gravity.CENTER
                            )
                        layout.removeAllViews()
                        bannerView.layoutParams =
                            ViewGroup.LayoutParams(
                                dpToPx(context, bannerSize.width.toFloat()),
                                dpToPx(context, bannerSize.height.toFloat())
                            )
                        layout.addView(bannerView)
                        val ad = CrackleAd(price, bannerSize.width, bannerSize.height)
                        // A ttl of zero or less falls back to 55, and the wrapper layout, not the
                        // banner view itself, is the cached object.
                        AdManager.cacheAd(
                            context.applicationContext,
                            name,
                            adSize,
                            listOf(layout),
                            if (ttl > 0) ttl else 55,
                            placement,
                            ad,
                            key
                        )
                        // The backup callback gets the price divided by 1000, e.g. 2500.0 becomes
                        // 2.5, while the listener gets the undivided price.
                        cacheBackupAd(price / 1000.0)
                        listener.onAdLoaded(price)
                    }

                    override fun onLogImpression(ids: MBridgeIds?) {
                        AdManager.removeReturnedCacheAd(key)
                        notifyImpression()
                    }

                    override fun closeFullScreen(ids: MBridgeIds?) {}

                    override fun onCloseBanner(ids: MBridgeIds?) {}

                    override fun onLeaveApp(ids: MBridgeIds?) {}

                    override fun showFullScreen(ids: MBridgeIds?) {}
                }
            )
            // Data is the bid token; results arrive only through the listener above, and the
            // return skips the failure path.
            bannerView.loadFromBid(data)
            delay(50L)
            updateMintegralKey(context, Constants.publisherMintegralKey)
            return
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so a cancelled coroutine is not reported as an internal error.
        if (e is CancellationException) throw e
        AdManager.logSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    // Invalid input or any failure above is reported as an internal error
    listener.onAdFailedToLoad(internalErrorMsg)
    delay(50L)
    updateMintegralKey(context, Constants.publisherMintegralKey)
}
