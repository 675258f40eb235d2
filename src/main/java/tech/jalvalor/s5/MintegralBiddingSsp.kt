/*
 * Adapts the Mintegral bidding SDK to the SSP interface. Every load entry point first switches the
 * process-wide Mintegral key to the one stored by init, then launches a helper on the main thread
 * of the process lifecycle scope. Shared state lives in Constants: the two keys, a queue of init
 * callbacks, and one flag each for interstitial, rewarded and app-open bids, which getBid sets so
 * that a second bid is refused while the flag stays set. The native and rewarded loaders here
 * build Mintegral handlers from a "placement~unit" string and a bid token. They cache the result
 * through AdManager with a fallback lifetime, report the price divided by 1000 as revenue, and
 * switch back to the publisher's key 50 ms after the load is issued.
 */
package tech.jalvalor.s5

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.widget.MBAdChoice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdInAppListener
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * A single shared instance of this adapter is kept in the companion object.
 */
@SuppressLint("StaticFieldLeak")
class MintegralBiddingSsp : SSP {
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        onSuccess: () -> Unit
    ) {
        // The keys are stored before the first-call check, so each later init call overwrites them
        // with its own arguments even though initBlock runs only once.
        Constants.crackleMintegralKey = appKey
        Constants.mintegralClassPath = classPath

        // Every caller's callback is queued, whether or not this call is the one that starts
        // initialization.
        Constants.isInitSuccessFuncCallMap.add(onSuccess)

        // getAndSet checks and marks in one atomic step, so two concurrent init calls cannot both
        // launch initBlock; isInitCalled is not cleared anywhere in this class.
        if(!Constants.isInitCalled.getAndSet(true)) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                initBlock(
                    appKey,
                    crackleInitializationInfo,
                    context,
                    this@MintegralBiddingSsp
                )
            }
        }
    }

    /**
     * Returns false while the app-open flag is set, which getBid does when it accepts an AO bid.
     */
    override fun isAppOpenSupported(): Boolean {
        return !Constants.isAppOpenAdCalled.get()
    }

    override fun isAdAttributionEnabled(): Boolean {
        return true
    }

    override fun isBidSupported(): Boolean {
        return true
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }

    override fun isCachingSupported(): Boolean {
        return true
    }

    override fun isFSNSupported(): Boolean {
        return false
    }

    /**
     * Same gating as isAppOpenSupported, using the interstitial flag that getBid sets for format
     * I.
     */
    override fun isInterstitialSupported(): Boolean {
        return !Constants.isInterstitialAdCalled.get()
    }

    /**
     * Same gating, using the rewarded flag; the rewarded loader clears this flag again when a load
     * fails.
     */
    override fun isRewardedSupported(): Boolean {
        return !Constants.isRewardedAdCalled.get()
    }

    /**
     * Only these ten banner formats pass; any other AdFormat, including the AdFormat.N used for
     * native loads, returns false.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return (adFormat is AdFormat.B || adFormat is AdFormat.U
                || adFormat is AdFormat.LB || adFormat is AdFormat.LU
                || adFormat is AdFormat.RB || adFormat is AdFormat.RU
                || adFormat is AdFormat.CB || adFormat is AdFormat.CU
                || adFormat is AdFormat.LeB || adFormat is AdFormat.LeU
                )
    }

    override fun isNativeAdSupported(): Boolean {
        return true
    }

    override fun canSetFloorPrice(): Boolean {
        return false
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return false
    }

    /**
     * buildNativeAd and every AdManager.cacheAd call in this adapter pass this value as the SSP
     * name.
     */
    override val name: String get() {
        return "5"
    }


    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        previousRevenue: Double,
        tag: String,
        isTestAd: Boolean,
        requestId: String,
        inAppListener: AdInAppListener
    ) {
        // For formats tracked by a flag (I, R, AO), a bid is refused with code -2 while that flag
        // is set. Every other format passes this check, because isAdFormatCalled returns false for
        // it.
        if (isAdFormatCalled(adFormat)) {
            inAppListener.onFailure(AdsError(-2, "Has no bid"))
            return
        } else {
            // The key switch and the flag write both happen synchronously, before the coroutine is
            // launched, so a getBid call made right after this one already sees the flag.
            context.updateMintegralKey(Constants.crackleMintegralKey)
            setAdFormatCalled(adFormat, true)
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            getBidBlock(
                adUnitId,
                previousRevenue,
                adFormat,
                this@MintegralBiddingSsp,
                isTestAd,
                context,
                inAppListener,
                requestId
            )
        }
    }

    /**
     * Relaunches initialization through retryInitCoroutine on the main thread; retryAttempt
     * defaults to 0 and is passed through unchanged.
     */
    internal fun retryInit(
        context: Context,
        appKey: String,
        doTrack: Boolean?,
        retryAttempt: Int = 0
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            retryInitCoroutine(
                retryAttempt,
                appKey,
                context,
                doTrack,
                this@MintegralBiddingSsp
            )
        }
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        requestId: Bundle,
        waterFallNum: Int,
        waterPos: String
    ) {
        // Switches to the adapter's own Mintegral key before handing off to loadAppOpenAdInternal
        // on the main thread.
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadAppOpenAdInternal(
                adUnitId,
                isTestAd,
                context,
                crackleAdListener,
                previousRevenue,
                waterFallNum,
                waterPos,
                onRevenue
            )
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormats: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        requestId: Bundle,
        waterFallNum: Int,
        isTestMode: Boolean,
        waterPos: String,
        uuid: String
    ) {
        // In test mode the requested formats are ignored and a new B format is used. Otherwise
        // only the first entry of adFormats is used, so an empty list throws
        // IndexOutOfBoundsException here.
        val adFormat = if (isTestMode) AdFormat.B() else adFormats[0]
        loadBannerInternal(
            context,
            adUnitId,
            adFormat,
            crackleAdViewAdListener,
            onSuccess,
            onRevenue,
            previousRevenue,
            isTestAd,
            waterFallNum,
            waterPos,
            uuid
        )
    }

    /**
     * Shared banner path for loadBannerAd and the banner branch of loadUnifiedAd: switches to the
     * adapter's Mintegral key, then runs loadBannerAdInternal on the main thread with uuid passed
     * first.
     */
    @SuppressLint("MissingPermission")
    fun loadBannerInternal(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        waterFallNum: Int,
        waterPos: String,
        uuid: String
    ) {
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadBannerAdInternal(
                uuid,
                adUnitId,
                isTestAd,
                context,
                adFormat,
                crackleAdViewAdListener,
                previousRevenue,
                waterFallNum,
                waterPos,
                onRevenue,
                onSuccess
            )

        }
    }

    /**
     * Maps a format pair to a fixed size: B/U give 320x50, LB/LU 320x90, RB/RU 300x250 and LeB/LeU
     * 728x90. CB and CU take their own w and h, so CB with w 400 and h 60 gives 400x60. Any other
     * format falls back to 320x50, so this method never throws for an unlisted format.
     */
    fun getBannerSize(
        adFormat: AdFormat
    ): BannerSize {
        when (adFormat) {
            is AdFormat.B, is AdFormat.U ->
                return BannerSize(4, 320, 50)

            is AdFormat.LB, is AdFormat.LU ->
                return BannerSize(1, 320, 90)

            // RB, RU, LeB and LeU are matched by equality rather than by type, unlike the other
            // branches.
            AdFormat.RB, AdFormat.RU ->
                return BannerSize(2, 300, 250)

            AdFormat.LeB, AdFormat.LeU ->
                return BannerSize(3, 728, 90)

            is AdFormat.CB ->
                return BannerSize(5, adFormat.w, adFormat.h)

            is AdFormat.CU ->
                return BannerSize(5, adFormat.w, adFormat.h)

            else ->
                return BannerSize(4, 320, 50)
        }
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        requestId: Bundle,
        waterFallNum: Int,
        waterPos: String,
        eventParams: String
    ) {
        // Switches to the adapter's key before the load; eventParams is forwarded to
        // loadInterstitialAdInternal in place of waterPos.
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadInterstitialAdInternal(
                adUnitId,
                isTestAd,
                context,
                crackleAdListener,
                previousRevenue,
                waterFallNum,
                eventParams,
                onRevenue
            )
        }
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        nativeAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        requestId: Bundle,
        waterFallNum: Int,
        waterPos: String,
        bidToken: String
    ) {
        // Native loads always use AdFormat.N here, and bidToken is passed on to become the native
        // loader's cache key.
        loadNativeInternal(
            context,
            adUnitId,
            AdFormat.N,
            nativeAdListener,
            onSuccess,
            onRevenue,
            previousRevenue,
            isTestAd,
            waterFallNum,
            waterPos,
            bidToken
        )
    }

    fun loadNativeInternal(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        nativeAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        waterFallNum: Int,
        waterPos: String,
        bidToken: String
    ) {
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The arguments go by position into the eleven-parameter loadNativeAd below. isTestAd
            // becomes the bid token d, previousRevenue the price, waterFallNum the cache duration,
            // waterPos the ad type, onSuccess the impression callback and bidToken the cache key.
            loadNativeAd(
                isTestAd,
                context,
                adUnitId,
                adFormat,
                nativeAdListener,
                previousRevenue,
                waterFallNum,
                waterPos,
                onRevenue,
                onSuccess,
                bidToken
            )
        }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        creativeId: String,
        requestId: Bundle,
        waterFallNum: Int,
        waterPos: String,
        eventParams: String
    ) {
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The arguments go by position into the eight-parameter loadRewardedAd below. isTestAd
            // becomes the bid token d, previousRevenue the price, waterFallNum the cache duration
            // and eventParams the ad type.
            loadRewardedAd(
                isTestAd,
                context,
                adUnitId,
                crackleAdListener,
                previousRevenue,
                waterFallNum,
                eventParams,
                onRevenue
            )
        }
    }


    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        creativeId: String,
        requestId: Bundle,
        waterFallNum: Int,
        waterPos: String,
        eventParams: String
    ) {
        // Switches to the adapter's key, then runs loadRewardedInterstitialAdCoroutine with this
        // adapter passed along.
        context.updateMintegralKey(Constants.crackleMintegralKey)

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadRewardedInterstitialAdCoroutine(
                adUnitId,
                isTestAd,
                context,
                crackleAdListener,
                this@MintegralBiddingSsp,
                previousRevenue,
                waterFallNum,
                eventParams,
                onRevenue
            )
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormats: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        previousRevenue: Double,
        isTestAd: Any,
        requestId: Bundle,
        waterFallNum: Int,
        isTestMode: Boolean,
        waterPos: String,
        nativeAdUnitId: String,
        uuid: String
    ) {
        // A non-empty nativeAdUnitId selects the native path with the first requested format;
        // otherwise the banner path is used. On the native path uuid takes the place of bidToken,
        // so it becomes the native cache key. On the banner path, test mode substitutes a new U
        // format.
        if (nativeAdUnitId.isNotEmpty()) {
            loadNativeInternal(
                context,
                nativeAdUnitId,
                adFormats[0],
                crackleAdViewAdListener,
                onSuccess,
                onRevenue,
                previousRevenue,
                isTestAd,
                waterFallNum,
                waterPos,
                uuid
            )
        } else {
            val adFormat = if (isTestMode) AdFormat.U() else adFormats[0]
            loadBannerInternal(
                context,
                adUnitId,
                adFormat,
                crackleAdViewAdListener,
                onSuccess,
                onRevenue,
                previousRevenue,
                isTestAd,
                waterFallNum,
                waterPos,
                uuid
            )
        }
    }

    override fun destroyBannerAd(ad: Any) {
        // Destruction is queued on the main thread, so this call returns before the banner is
        // destroyed.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            destroyBannerAdBlock(ad)
        }
    }

    override fun destroyNativeAd(nativeAd: CrackleNativeAd) {
        try {
            val nativeHandler = nativeAd.adLoader
            // Only a native ad built by this adapter carries an MBBidNativeHandler as adLoader.
            // Anything else is logged rather than released, and an exception from bidRelease is
            // logged instead of propagated.
            if (nativeHandler is MBBidNativeHandler) {
                nativeHandler.bidRelease()
            } else {
                AdManager.logSspException(
                    "adDestroyNative=" + nativeAd,
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
            }
        } catch (ex: Throwable) {
            AdManager.logSspException(
                ex.stackTraceToString(),
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
    }

    /**
     * Does nothing for this adapter.
     */
    override fun registerWebView(webView: WebView) {
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit
    ) {
        // Unlike the interstitial and rewarded show paths, this one also passes the activity to
        // its coroutine.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            showAppOpenAdCoroutine(
                ad,
                activity,
                crackleAdListener,
                this@MintegralBiddingSsp,
                onSuccess
            )
        }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        waterFallNum: Int,
    ) {
        // showInterstitialAdCoroutine receives only the ad, the listener, this adapter and
        // onSuccess.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            showInterstitialAdCoroutine(
                ad,
                crackleAdListener,
                this@MintegralBiddingSsp,
                onSuccess
            )
        }
    }

    /**
     * Wraps one campaign in a CrackleNativeAd and keeps the handler as adLoader; destroyNativeAd
     * and both show methods check or cast it back to MBBidNativeHandler.
     */
    fun buildNativeAd(
        campaign: Campaign,
        nativeHandler: MBBidNativeHandler,
        context: Context
    ): CrackleNativeAd {
        var mediaContent: View? = null
        // A non-zero videoLength gives an MBMediaView. Otherwise an ImageView is filled from the
        // image URL in the background, or from bigDrawable. When neither exists the media content
        // is null. The last constructor argument repeats the same video test.
        if (campaign.videoLength != 0) { //video ad

            val mediaView = MBMediaView(context)

            mediaView.setNativeAd(campaign)
            mediaContent = mediaView
        } else {
            if (campaign.getImageUrl().isNotEmpty()) {
                mediaContent = ImageView(context)
                loadImage(mediaContent, campaign.getImageUrl())
            } else if (campaign.bigDrawable != null) {
                mediaContent = ImageView(context)
                mediaContent.setImageDrawable(campaign.bigDrawable)
            }
        }
        // The icon and image URIs are parsed even when the URL strings are empty.
        return CrackleNativeAd(
            campaign,
            this@MintegralBiddingSsp.name,
            nativeHandler,
            campaign.appName,
            campaign.appDesc,
            campaign.adCall,
            campaign.rating,
            null,
            null,
            Uri.parse(campaign.getIconUrl()),
            campaign.iconDrawable,
            Uri.parse(campaign.getImageUrl()),
            campaign.bigDrawable,
            mediaContent,
            null,
            campaign.videoLength != 0
        )
    }

    override fun showMaxNativeAd(
        context: Context,
        nativeAd: CrackleNativeAd,
        elementToHide: View?,
        relativeLayout: ViewGroup,
        mediaView: View?,
        clickAbleViews: List<View>
    ): ViewGroup {
        try {
            val campaign = nativeAd.ad
            val nativeHandler = nativeAd.adLoader
            // Registers the host layout and the given clickable views with the handler. A fresh
            // empty FrameLayout is returned in every case, whether registration succeeds, is
            // skipped and logged, or throws.
            if (campaign is Campaign && nativeHandler is MBBidNativeHandler) {
                nativeHandler.registerView(relativeLayout, clickAbleViews, campaign)
            } else {
                AdManager.logSspException(
                    "adMaxNative=" + nativeAd,
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
            }

        } catch (ex: Throwable) {
            AdManager.logSspException(
                ex.stackTraceToString(),
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
        return FrameLayout(context)
    }

    @SuppressLint("SetTextI18n")
    override fun showNativeAd(
        context: Context,
        nativeAd: CrackleNativeAd,
        nativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Each element below has its own try block, so a missing view id (the !! after
        // findViewById throws) or a failing SDK call drops only that element, and the rest are
        // still filled.
        try {
            val campaign = nativeAd.ad
            // A loader of another type throws ClassCastException here; the outer handler logs it
            // and the method returns an empty FrameLayout.
            val nativeHandler = nativeAd.adLoader as MBBidNativeHandler
            // A non-Campaign ad skips rendering and falls through to the empty FrameLayout at the
            // end.
            if (campaign is Campaign) {
                val wrapperLayout = FrameLayout(context)
                wrapperLayout.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                // Inflated without a parent, so the root's XML layout params are ignored and the
                // wrapper supplies its defaults when it adds this view.
                val nativeRootView =
                    LayoutInflater.from(context).inflate(nativeAdViewBinder.layoutResourceId, null)
                val adChoiceView = MBAdChoice(context)
                adChoiceView.setCampaign(campaign);
                val adChoiceLayoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Pins the AdChoice badge to the top end corner of the wrapper.
                adChoiceLayoutParams.gravity = Gravity.TOP or Gravity.END
                adChoiceView.layoutParams = adChoiceLayoutParams

                //main image
                if (nativeAdViewBinder.mediaContentViewGroupId != -1) {
                    try {
                        val mediaContent =
                            nativeRootView.findViewById<FrameLayout>(
                                nativeAdViewBinder.mediaContentViewGroupId
                            )!!
                        // Same media choice as buildNativeAd, but placed into the publisher's
                        // container after clearing it. If there is no video, image URL or
                        // bigDrawable, the container keeps its existing children.
                        if (campaign.videoLength != 0) { //video ad

                            val mediaView = MBMediaView(context)

                            mediaView.setNativeAd(campaign)

                            mediaContent?.removeAllViews()
                            mediaContent?.addView(mediaView)
                        } else {
                            if (campaign.getImageUrl().isNotEmpty()) {
                                val mediaConView = ImageView(context)
                                loadImage(mediaConView, campaign.getImageUrl())
                                mediaContent.removeAllViews()
                                mediaContent.addView(mediaConView)
                            } else if (campaign.bigDrawable != null) {
                                val mediaConView = ImageView(context)
                                mediaConView.setImageDrawable(campaign.bigDrawable)
                                mediaContent.removeAllViews()
                                mediaContent.addView(mediaConView)
                            }
                        }

                        // The media container is registered for clicks even when nothing new was
                        // added to it.
                        nativeHandler.registerView(mediaContent, campaign)
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //top icon image
                if (nativeAdViewBinder.iconImageViewId != -1) {
                    try {
                        val iconImageView =
                            nativeRootView.findViewById<ImageView>(
                                nativeAdViewBinder.iconImageViewId
                            )!!
                        // The icon is hidden when it has neither a URL nor a drawable; when either
                        // exists, the whole wrapper, not just the icon, is registered for clicks.
                        if (campaign.getIconUrl().isNotEmpty()) {
                            loadImage(iconImageView, campaign.getIconUrl())
                            nativeHandler.registerView(wrapperLayout, campaign)
                        } else if (campaign.iconDrawable != null) {
                            iconImageView.setImageDrawable(campaign.iconDrawable)
                            nativeHandler.registerView(wrapperLayout, campaign)
                        } else {
                            iconImageView.visibility = View.GONE
                        }
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //rating
                if (nativeAdViewBinder.starRatingContentViewGroupId != -1) {
                    try {
                        val starRatingContent =
                            nativeRootView.findViewById<ViewGroup>(
                                nativeAdViewBinder.starRatingContentViewGroupId
                            )!!

                        // Only ratings from 3 to 5 inclusive are drawn. For example, 4.5 shows
                        // four and a half of five stars, while 2.9 or 0 hides the container with
                        // GONE.
                        if (campaign.rating.toFloat() in 3f..5f) {
                            val ratingBar =
                                RatingBar(context, null, android.R.attr.ratingBarStyleSmall)
                            ratingBar.numStars = 5
                            ratingBar.rating = campaign.rating.toFloat()

                            starRatingContent.removeAllViews()
                            starRatingContent.addView(ratingBar)


                            nativeHandler.registerView(starRatingContent, campaign)
                        } else {
                            starRatingContent.visibility = View.GONE
                        }

                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //title
                if (nativeAdViewBinder.headlineTextViewId != -1) {
                    try {
                        val headlineTextView = nativeRootView.findViewById<TextView>(
                            nativeAdViewBinder.headlineTextViewId
                        )!!
                        // An empty app name collapses the headline with GONE; otherwise the text
                        // is set and the view registered for clicks.
                        if (campaign.appName.isEmpty()) {
                            headlineTextView.visibility = View.GONE
                        } else {
                            headlineTextView.text = campaign.appName


                            nativeHandler.registerView(headlineTextView, campaign)
                        }
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //body
                if (nativeAdViewBinder.bodyTextViewId != -1) {
                    try {
                        val appDesc = nativeRootView.findViewById<TextView>(
                            nativeAdViewBinder.bodyTextViewId
                        )!!

                        // The body follows the same rule as the headline, using appDesc.
                        if (campaign.appDesc.isEmpty()) {
                            appDesc.visibility = View.GONE
                        } else {
                            appDesc.text = campaign.appDesc


                            nativeHandler.registerView(appDesc, campaign)
                        }
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //cta
                if (nativeAdViewBinder.callToActionButtonId != -1) {
                    try {
                        val callToActionButton = nativeRootView.findViewById<View>(
                            nativeAdViewBinder.callToActionButtonId
                        )!!
                        // this one can be button or a view
                        val cta = campaign.adCall
                        // A TextView gets the CTA text. An empty or null CTA makes the view
                        // INVISIBLE, which keeps its space in the layout. A non-text view with a
                        // CTA is registered without text.
                        if (callToActionButton is TextView && !cta.isNullOrEmpty()) {
                            callToActionButton.text = campaign.adCall


                            nativeHandler.registerView(callToActionButton, campaign)
                        } else if (cta.isNullOrEmpty()) {
                            callToActionButton.visibility = View.INVISIBLE
                        } else {
                            nativeHandler.registerView(callToActionButton, campaign)
                        }
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                //advertiser
                if (nativeAdViewBinder.advertiserTextViewId != -1) {
                    try {
                        val adAdvertiser =
                            nativeRootView.findViewById<TextView>(
                                nativeAdViewBinder.advertiserTextViewId
                            )!!
                        // The advertiser view is hidden whenever the binder names one.
                        adAdvertiser.visibility = View.GONE
                    } catch (ex: Throwable) {
                        AdManager.logSspException(
                            ex.stackTraceToString(),
                            "ssp=s5&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                // The root is added before the badge, and bringToFront then keeps the badge drawn
                // above the inflated layout.
                wrapperLayout.removeAllViews()
                wrapperLayout.addView(nativeRootView)
                wrapperLayout.addView(adChoiceView)
                adChoiceView.bringToFront()

                return wrapperLayout
            }
        } catch (ex: Throwable) {
            AdManager.logSspException(
                ex.stackTraceToString(),
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }

        return FrameLayout(context)
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        waterFallNum: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // A new ShowRewardedAdCoroutine object is built for each show and run at once on the
            // main thread; activity, onRevenue and waterFallNum are not passed to it.
            ShowRewardedAdCoroutine(
                ad,
                crackleAdListener,
                this@MintegralBiddingSsp,
                onSuccess,
                crackleUserRewardListener
            ).run()
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onSuccess: () -> Unit,
        onRevenue: (Double) -> Unit,
        waterFallNum: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Same pattern as showRewardedAd, with ShowRewardedInterstitialAdCoroutine.
            ShowRewardedInterstitialAdCoroutine(
                ad,
                crackleAdListener,
                this@MintegralBiddingSsp,
                onSuccess,
                crackleUserRewardListener
            ).run()
        }
    }

    companion object {
        /**
         * Created when the companion object is first accessed and shared across the process.
         */
        internal val instance: MintegralBiddingSsp = MintegralBiddingSsp()
    }

    /**
     * Builds a new AdsError with code -1 on every read.
     */
    val internalErrorMsg: AdsError get() = createInternalError()

    private fun createInternalError(): AdsError {
        return AdsError(-1, "Internal Error")
    }

    fun isAdFormatCalled(adFormat: AdFormat): Boolean {
        // Maps I, R and AO to the interstitial, rewarded and app-open flags; every other format
        // reads as not called.
        return when (adFormat) {
            is AdFormat.I -> Constants.isInterstitialAdCalled.get()
            is AdFormat.R -> Constants.isRewardedAdCalled.get()
            is AdFormat.AO -> Constants.isAppOpenAdCalled.get()
            else -> false
        }
    }

    fun setAdFormatCalled(adFormat: AdFormat, called: Boolean) {
        // Writes the matching flag; other formats are ignored, so banner and native bids leave no
        // state here.
        when (adFormat) {
            is AdFormat.I -> Constants.isInterstitialAdCalled.set(called)
            is AdFormat.R -> Constants.isRewardedAdCalled.set(called)
            is AdFormat.AO -> Constants.isAppOpenAdCalled.set(called)
            else -> {}
        }
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 16 dp at
        // density 2.75 gives 44.5, which becomes 44.
        return (dp * density + 0.5f).toInt()
    }

    fun loadImage(imageView: ImageView, url: String) {
        // Returns at once; getImageBitmap runs on the IO dispatcher after this call.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            getImageBitmap(
                url,
                imageView
            )
        }
    }

    fun loadNativeAd(
        d: Any?,
        context: Context,
        adUnitNative: String,
        adFormat: AdFormat,
        listener: CrackleAdViewAdListener,
        price: Double,
        cacheDuration: Int,
        adType: String,
        onRevenue: (Double) -> Unit,
        onImpression: () -> Unit,
        cacheKey: String
    ) {
        // Runs in a fresh main-thread scope that is not tied to any lifecycle. Both the success
        // and failure paths end by restoring the publisher's Mintegral key after a 50 ms delay.
        CoroutineScope(Dispatchers.Main).launch {
            val failedToLoadAd = try {
                var uniqueCacheKey = cacheKey
                // Unit string holds "<placementId>~<unitId>"
                val units = adUnitNative.split("~")
                // Expects exactly one '~': "p~u" splits into two parts and loads, while "pu" or
                // "p~u~x" give 1 or 3 parts and fail. A bid token that is not a String also fails.
                if (units.size != 2 || d !is String) {
                    AdManager.logSspException(
                        "adUnitNative=${adUnitNative}&d=${d}",
                        "ssp=s5&core=1.1.6&av=1.1.6.0"
                    )
                    true
                } else {
                    val properties = MBBidNativeHandler.getNativeProperties(units[0], units[1])
                    MBBidNativeHandler(properties, context).apply {
                        setAdListener(object : NativeListener.NativeAdListener {
                            override fun onAdLoaded(
                                list: MutableList<Campaign>?,
                                campaignsCount: Int
                            ) {
                                // A null or empty campaign list returns without caching or calling
                                // the listener.
                                if (list.isNullOrEmpty()) {
                                    return
                                }

                                // Add timestamp to prevent key collision with replacement ads
                                uniqueCacheKey = "${uniqueCacheKey}_${System.currentTimeMillis()}"

                                val crackleAd = CrackleAd(price, 0, 0)
                                // Caches only the first campaign; a cacheDuration of 0 or less
                                // falls back to 55.
                                AdManager.cacheAd(
                                    context.applicationContext,
                                    name,
                                    adFormat,
                                    buildNativeAd(
                                        list[0],
                                        this@apply,
                                        context
                                    ),
                                    if (cacheDuration > 0) cacheDuration else 55,
                                    adType,
                                    crackleAd,
                                    uniqueCacheKey
                                )
                                // Revenue is the price divided by 1000, so 2.5 gives 0.0025, while
                                // the listener receives the undivided price.
                                onRevenue(price.div(1000.0))
                                listener.onAdLoaded(price)
                            }

                            override fun onLoggingImpression(adspaceT: Int) {
                                // Reads the same captured variable that onAdLoaded rewrote, so the
                                // timestamped key is the one removed.
                                AdManager.removeReturnedCacheAd(uniqueCacheKey)
                                onImpression()
                            }

                            override fun onAdClick(campaign: Campaign?) {
                                listener.onAdClicked()
                            }

                            override fun onAdFramesLoaded(list: MutableList<Frame>?) {
                            }

                            override fun onAdLoadError(errorMsg: String?) {
                                // Releases the handler before reporting; a null message becomes an
                                // empty string, sent with code 0.
                                bidRelease()
                                listener.onAdFailedToLoad(AdsError(0, errorMsg ?: ""))
                            }
                        })

                        // The outcome arrives later through the listener set above, not through
                        // this call.
                        bidLoad(d)
                    }

                    // The key set in loadNativeInternal stays active for 50 ms after bidLoad is
                    // called; then the publisher's key is put back.
                    delay(50L)
                    // Restore the publisher's Mintegral key
                    context.updateMintegralKey(Constants.publisherMintegralKey)
                    false
                }
            } catch (ex: Throwable) {
                AdManager.logSspException(
                    ex.stackTraceToString(),
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
                true
            }

            // Failure here reports the internal error (code -1) rather than a Mintegral message,
            // and restores the key after the same 50 ms delay.
            if (failedToLoadAd) {
                listener.onAdFailedToLoad(internalErrorMsg)
                delay(50L)
                context.updateMintegralKey(Constants.publisherMintegralKey)
            }
        }
    }

    fun loadRewardedAd(
        d: Any?,
        context: Context,
        adUnitRewarded: String,
        listener: CrackleAdListener,
        price: Double,
        cacheDuration: Int,
        adType: String,
        onRevenue: (Double) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val failedToLoadAd = try {
                // Unit string holds "<placementId>~<unitId>"
                val units = adUnitRewarded.split("~")
                if (units.size != 2 || d !is String) {
                    AdManager.logSspException(
                        "adUnitRewarded=${adUnitRewarded}&d=${d}",
                        "ssp=s5&core=1.1.6&av=1.1.6.0"
                    )
                    true
                } else {
                    // units[0] and units[1] are passed in the same order as for the native
                    // properties.
                    MBBidRewardVideoHandler(context, units[0], units[1]).apply {
                        setCustomRewardVideoListener(
                            object : CrackleAdListener {
                                override fun onAdFailedToLoad(adsError: AdsError) {
                                    // Clearing the rewarded flag lets getBid accept a new rewarded
                                    // bid after this failure; the handler's video cache is cleared
                                    // before the listener is told.
                                    Constants.isRewardedAdCalled.set(false)
                                    this@apply.clearVideoCache()
                                    listener.onAdFailedToLoad(adsError)
                                }

                                override fun onAdLoaded(eCpm: Double) {
                                    val crackleAd = CrackleAd(price, 0, 0)
                                    // The handler itself is cached under format R with an empty
                                    // cache key; a cacheDuration of 0 or less falls back to 230.
                                    AdManager.cacheAd(
                                        context.applicationContext,
                                        name,
                                        AdFormat.R,
                                        this@apply,
                                        if (cacheDuration > 0) cacheDuration else 230,
                                        adType,
                                        crackleAd,
                                        ""
                                    )
                                    onRevenue(price.div(1000.0))
                                    listener.onAdLoaded(price)
                                }

                                // Click, dismiss, display, show-failure and reward events are
                                // ignored by this load-time listener.
                                override fun onAdClicked() {
                                }

                                override fun onAdDismissed() {
                                }

                                override fun onAdDisplayed() {
                                }

                                override fun onAdFailedToShow(adsError: AdsError) {
                                }
                            },
                            object : CrackleUserRewardListener {
                                override fun onUserRewarded(crackleReward: CrackleReward) {
                                }
                            }
                        )
                        // Muting is applied before loadFromBid, and only when the shared mute flag
                        // is set.
                        if (Constants.shouldMuteAd.get()) {
                            playVideoMute(1)
                        }

                        loadFromBid(d)
                    }

                    // Same 50 ms key restore as the native path.
                    delay(50L)
                    // Restore the publisher's Mintegral key
                    context.updateMintegralKey(Constants.publisherMintegralKey)
                    false
                }
            } catch (ex: Throwable) {
                AdManager.logSspException(
                    ex.stackTraceToString(),
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
                )
                true
            }

            // Also clears the rewarded flag, so a malformed unit string or a thrown exception does
            // not block later rewarded bids.
            if (failedToLoadAd) {
                Constants.isRewardedAdCalled.set(false)
                listener.onAdFailedToLoad(internalErrorMsg)
                delay(50L)
                context.updateMintegralKey(Constants.publisherMintegralKey)
            }
        }
    }
}
