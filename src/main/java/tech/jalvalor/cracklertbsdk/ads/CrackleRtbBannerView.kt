/*
 * Hosts one ad slot that either shows a bid's markup in a BannerWebView or plays a
 * CrackleRtbMrecVideo, depending on useWebView. The adUnit and adSizes must be set, and the SDK
 * initialized, before requestAd will start fetchAd on an IO coroutine. showAd decodes the stored
 * bid JSON and posts the matching render step to the main looper, because views may only be
 * changed on the UI thread. Render failures and decode failures are tracked separately and
 * reported through the optional listener.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.data.network.service.NetworkService
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.BannerWebView
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.ErrorConstants
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.network.DataState

class CrackleRtbBannerView : FrameLayout {

    internal var webView: BannerWebView? = null
    internal var mrecVideo: CrackleRtbMrecVideo? = null
    internal var adSizes: List<AdSize> = ArrayList()
    internal var adUnit = ""
    internal var listener: CrackleRtbBannerViewListener? = null
    internal var floorPrice: Double = 0.0
    internal val loading = AtomicBoolean(false)
    internal val ready = AtomicBoolean(false)
    /**
     * lateinit: reading it before it has been assigned throws
     * UninitializedPropertyAccessException, and both loadAndShowAd and renderBanner read it.
     */
    internal lateinit var response: DataState<String>
    internal var adId = ""
    internal var requestId = ""
    internal var adUrl = ""

    /**
     * Chooses the render path in showAd and which child view destroy releases.
     */
    internal val useWebView = AtomicBoolean(false)

    public companion object {
        const val ZERO_VALUE = 0
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    fun loadAd() {
        requestAd {}
    }

    fun loadAndShowAd() {
        requestAd {
            // A null payload becomes an empty string, which fails to decode and ends in
            // onAdLoadFailed with BAD_RESPONSE.
            showAd(response.data ?: "")
        }
    }

    fun showAd(ad: String) {
        try {
            // A decode or dispatch failure is tracked as RENDERING_CACHE_BANNER_EXCEPTION and
            // reported to the listener as a failed load.
            val bidResponse = NetworkService.json.decodeFromString(BidResponse.serializer(), ad)
            // Rendering is only posted from here, so exceptions thrown while building the views
            // are caught inside the render methods, not by this try.
            if(useWebView.get()) {
                this.renderBannerOnMainThread(bidResponse)
            } else {
                this.renderMrecOnMainThread(bidResponse)
            }
        } catch (ex: Throwable) {
            TrackingManager.trackError(
                ex.message.toString(), ex.toString(), "RENDERING_CACHE_BANNER_EXCEPTION"
            )
            this.listener?.onAdLoadFailed(ErrorConstants.BAD_RESPONSE)
        }
    }

    fun setListener(crackleRtbBannerViewListener: CrackleRtbBannerViewListener) {
        this.listener = crackleRtbBannerViewListener
    }

    fun setFloorPrice(floorPrice: Double) {
        this.floorPrice = floorPrice
    }

    fun setAdUnit(adUnitId: String) {
        this.adUnit = adUnitId
    }

    fun setAdSizes(sizes: List<AdSize>) {
        // Appends rather than replaces, so calling it with [a] and then [a, b] leaves [a, a, b].
        this.adSizes = this.adSizes + sizes
    }

    fun renderBannerOnMainThread(bidResponse: BidResponse) {
        // showAd can be reached from the IO coroutine started in requestAd, so view creation and
        // addView are posted to the main thread.
        val mainHandler = Handler(Looper.getMainLooper())

        val myRunnable = Runnable {
            renderBanner(bidResponse)
        }
        mainHandler.post(myRunnable)
    }

    private fun renderBanner(bidResponse: BidResponse) {
        try {
            webView = BannerWebView(context)
            // Success is reported before the markup is set and the view is added, so a later
            // exception here still sends onAdFailedToDisplay after this callback.
            this.listener?.onAdLoadSucceeded(
                AdData(
                    bidResponse.price,
                    bidResponse.creativeWidth,
                    bidResponse.creativeHeight,
                    expiryTime = bidResponse.expiryTime
                ),
                this.response.data ?: ""
            )
            webView?.setListener(WebViewListener(this, bidResponse))
            val adm = bidResponse.adm
            // Replace the creative's crypto.randomUUID() calls with a fixed UUID literal
            val appliedAdm = adm.replace(
                "crypto.randomUUID()", "\"" + UUID.randomUUID().toString() + "\""
            )
            webView?.setAdData(appliedAdm)
            // Creative size is given in dp; convert to px with rounding
            layoutParams = LayoutParams(
                (bidResponse.creativeWidth * context.resources.displayMetrics.density + 0.5f).toInt(),
                (bidResponse.creativeHeight * context.resources.displayMetrics.density + 0.5f).toInt(),
                android.view.Gravity.CENTER
            )
            addView(webView)
        } catch (ex: Throwable) {
            TrackingManager.trackError(
                adId,
                "Sdk Ver: 2.2.68 RENDERING_BANNER_EXCEPTION Error is ${ex.message}",
                requestId
            )
            this.listener?.onAdFailedToDisplay()
        }
    }

    fun renderMrecOnMainThread(bidResponse: BidResponse) {
        val mainHandler = Handler(Looper.getMainLooper())

        val myRunnable = Runnable {
            renderMrec(bidResponse)
        }
        mainHandler.post(myRunnable)
    }

    private fun renderMrec(bidResponse: BidResponse) {
        try {
            // The video is loaded from adUrl; bidResponse is only handed to MrecListener.
            mrecVideo = CrackleRtbMrecVideo(context).apply {
                load(adUrl, false)
            }
            mrecVideo?.setListener(MrecListener(this, bidResponse))
            addView(mrecVideo)
        } catch (ex: Throwable) {
            TrackingManager.trackError(
                adId,
                "RENDERING_MREC_EXCEPTION Error is ${ex.message}",
                requestId
            )
            this.listener?.onAdFailedToDisplay()
        }
    }

    fun destroy() {
        // Uses the same flag as showAd to pick the child to release, then removes every child
        // view.
        if(useWebView.get()) {
            webView?.destroy()
        } else {
            mrecVideo?.destroy()
        }
        this.removeAllViews()
    }

    /**
     * Checks run in order, and only the first failing one reaches the listener, so a missing ad
     * unit is not reported while the SDK is uninitialized; loadAd passes a no-op callback.
     */
    fun requestAd(function: (Unit) -> Unit) {
        if (!CrackleRtbSdk.isInitialized.get()) {
            listener?.onAdLoadFailed(ErrorConstants.SDK_NO_INITIALIZED)
            return
        }

        if (adUnit.isEmpty()) {
            listener?.onAdLoadFailed(ErrorConstants.AD_UNIT_NOT_INITIALIZED)
            return
        }

        if (adSizes.isEmpty()) {
            listener?.onAdLoadFailed(ErrorConstants.AD_SIZE_NOT_INITIALIZED)
            return
        }

        // The coroutine uses the process-wide lifecycle scope, so it is not cancelled when this
        // view is detached or destroyed.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            fetchAd(this@CrackleRtbBannerView, function)
        }
    }
}
