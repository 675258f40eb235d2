/*
 * Connects the Mintegral ad SDK to the host SDK's SSP interface for app-open, interstitial,
 * rewarded, banner, unified and native ads. Capability queries return fixed answers or read shared
 * flags in Constants. Each load first calls updateMintegralKey, then launches a helper coroutine
 * on the main dispatcher of the process lifecycle scope, and results arrive only through the
 * listeners passed in. The app-open, interstitial and rewarded loads set their Constants flag once
 * they start, and nothing in this class clears it. Native ads are either wrapped by createNativeAd
 * or built into a view tree by showNativeAd from a Campaign and its MBNativeHandler.
 */
package tech.jalvalor.s5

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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.widget.MBAdChoice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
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
 * Passes itself as this@MintegralSsp to every load and show helper, so those helpers get the same
 * instance that answers the capability queries.
 */
class MintegralSsp : SSP {

    /**
     * The capability answers are fixed constants, except isBannerAdSupported, which checks the
     * format, and the three that read Constants flags.
     */
    override fun canPassKeyValueInReporting(): Boolean = false

    override fun canSetFloorPrice(): Boolean = true

    override fun isAdAttributionEnabled(): Boolean
        = true
    /**
     * Turns false once loadAppOpenAd has set isAppOpenAdCalled, so after one app-open load in the
     * process the host sees app-open as unsupported.
     */
    override fun isAppOpenSupported(): Boolean
        = !Constants.isAppOpenAdCalled.get()

    /**
     * Accepts exactly these ten AdFormat subtypes. Any other format, including the AdFormat.N that
     * loadNativeAd uses, returns false.
     */
    override fun isBannerAdSupported(adFormat: AdFormat): Boolean {
        return adFormat is AdFormat.B ||
                adFormat is AdFormat.U ||
                adFormat is AdFormat.LB ||
                adFormat is AdFormat.LU ||
                adFormat is AdFormat.RB ||
                adFormat is AdFormat.RU ||
                adFormat is AdFormat.CB ||
                adFormat is AdFormat.CU ||
                adFormat is AdFormat.LeB ||
                adFormat is AdFormat.LeU
    }

    override fun isBidSupported(): Boolean
        = false
    override fun isCachingSupported(): Boolean
        = true
    override fun isFSNSupported(): Boolean
        = false
    override fun isInterstitialSupported(): Boolean
        = !Constants.isInterstitialAdCalled.get()
    override fun isNativeAdSupported(): Boolean
        = true
    override fun isRewardedInterstitialSupported(): Boolean
        = false
    override fun isRewardedSupported(): Boolean
        = !Constants.isRewardedAdCalled.get()
    override val name: String
        get() = "12"

    /**
     * Only launches destroyBanner on the main dispatcher and returns at once, so the banner may
     * still exist when this call returns.
     */
    override fun destroyBannerAd(any: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            any.destroyBanner()
        }
    }

    /**
     * Releases the handler only when adLoader is an MBNativeHandler. Any other loader is logged
     * with the ad's string form. Errors from the check or from release are logged instead of
     * rethrown.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        try {
            if (ad.adLoader is MBNativeHandler) {
                (ad.adLoader as MBNativeHandler).release()
            } else {
                AdManager.logSspException(
                    "adDestroyNative=${ad}",
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdManager.logSspException(
                e.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        onInitSuccess: () -> Unit
    ) {
        // Delegates all of initialisation to the shared MintegralBiddingSsp instance, so
        // onInitSuccess fires only when that instance invokes it.
        MintegralBiddingSsp.instance.init(context, appKey, classPath, crackleInitializationInfo, onInitSuccess)
    }

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        networkExtras: Bundle,
        maxRetries: Int,
        fpSpd: String
    ) {
        // A repeat call fails at once through onAdFailedToLoad with internalError() (code -1) and
        // never reaches the SDK. The flag is never cleared here, so every later call in the
        // process fails the same way.
        if (Constants.isAppOpenAdCalled.get()) {
            crackleAdListener.onAdFailedToLoad(internalError())
            return
        }
        // The key update runs synchronously on the caller's thread before the flag is set and
        // before the coroutine is launched.
        updateMintegralKey(context, Constants.crackleMintegralKey)
        Constants.isAppOpenAdCalled.set(true)
        // The load runs later on the main dispatcher and this method returns before it starts.
        // Success, failure and the price callback reach the caller only through the arguments
        // forwarded here.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            appOpenLoadCoroutine(
                adUnitId,
                context,
                bid,
                crackleAdListener,
                this@MintegralSsp,
                tmax,
                maxRetries,
                fpSpd,
                price
            )
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        networkExtras: Bundle,
        maxRetries: Int,
        isApplovin: Boolean,
        fpSpd: String,
        unifiedUnit: String
    ) {
        // With isApplovin the format is forced to a new AdFormat.B(). Otherwise the first list
        // element is used, so an empty adFormat list throws here before any coroutine starts.
        startBannerLoad(
            context,
            adUnitId,
            if (isApplovin) AdFormat.B() else adFormat[0],
            crackleAdViewAdListener,
            impression,
            price,
            tmax,
            maxRetries,
            fpSpd,
            unifiedUnit
        )
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        networkExtras: Bundle,
        maxRetries: Int,
        vast: String,
        fpSpd: String
    ) {
        // Follows the same one-shot pattern as the app-open load, keyed on isInterstitialAdCalled,
        // which isInterstitialSupported also reads.
        if (Constants.isInterstitialAdCalled.get()) {
            crackleAdListener.onAdFailedToLoad(internalError())
            return
        }
        updateMintegralKey(context, Constants.crackleMintegralKey)
        Constants.isInterstitialAdCalled.set(true)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            runInterstitialLoad(
                adUnitId,
                context,
                bid,
                crackleAdListener,
                this@MintegralSsp,
                tmax,
                maxRetries,
                fpSpd,
                price
            )
        }
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        networkExtras: Bundle,
        maxRetries: Int,
        fpSpd: String,
        unifiedUnit: String
    ) {
        // Native loads always pass AdFormat.N and the given adUnitId to the shared native path.
        startNativeLoad(
            context,
            adUnitId,
            AdFormat.N,
            crackleAdViewAdListener,
            impression,
            price,
            tmax,
            maxRetries,
            fpSpd,
            unifiedUnit
        )
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        userId: String,
        networkExtras: Bundle,
        maxRetries: Int,
        vast: String,
        fpSpd: String
    ) {
        // Follows the same one-shot pattern, keyed on isRewardedAdCalled.
        if (Constants.isRewardedAdCalled.get()) {
            crackleAdListener.onAdFailedToLoad(internalError())
            return
        }
        updateMintegralKey(context, Constants.crackleMintegralKey)
        Constants.isRewardedAdCalled.set(true)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            rewardedAdLoad(
                adUnitId,
                context,
                bid,
                crackleAdListener,
                this@MintegralSsp,
                tmax,
                maxRetries,
                fpSpd,
                price
            )
        }
    }

    override fun loadRewardedInterstitialAd(context: Context, adUnitId: String, crackleAdListener: CrackleAdListener, impression: () -> Unit, price: (Double) -> Unit, tmax: Double, bid: Any, userId: String, networkExtras: Bundle, maxRetries: Int, vast: String, fpSpd: String) {
        // Checks and sets the same isRewardedAdCalled flag as loadRewardedAd. Once either load has
        // started, both fail with internalError() and isRewardedSupported returns false.
        if (Constants.isRewardedAdCalled.get()) {
            crackleAdListener.onAdFailedToLoad(internalError())
            return
        }
        updateMintegralKey(context, Constants.crackleMintegralKey)
        Constants.isRewardedAdCalled.set(true)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            rewardedInterstitialAdLoad(
                adUnitId,
                context,
                bid,
                crackleAdListener,
                this@MintegralSsp,
                tmax,
                maxRetries,
                fpSpd,
                price
            )
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        bid: Any,
        networkExtras: Bundle,
        maxRetries: Int,
        isApplovin: Boolean,
        fpSpd: String,
        sourceUnit: String,
        unifiedUnit: String
    ) {
        // A non-empty sourceUnit selects the native path with sourceUnit as the unit id, and
        // adUnitId is then unused. An empty sourceUnit selects the banner path with adUnitId. For
        // example, sourceUnit "" with isApplovin true loads a banner with AdFormat.U(). Both paths
        // read adFormat[0], so the list must not be empty unless the banner path is forced by
        // isApplovin.
        if(sourceUnit.isNotEmpty()) {
            startNativeLoad(
                context,
                sourceUnit,
                adFormat[0],
                crackleAdViewAdListener,
                impression,
                price,
                tmax,
                maxRetries,
                fpSpd,
                unifiedUnit
            )
        } else {
            startBannerLoad(
                context,
                adUnitId,
                if(isApplovin) AdFormat.U() else adFormat[0],
                crackleAdViewAdListener,
                impression,
                price,
                tmax,
                maxRetries,
                fpSpd,
                unifiedUnit
            )
        }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit
    ) {
        // Resolves to the showAppOpenAd overload that takes (ad, activity, listener, ssp,
        // impression), not to this override. The argument types do not fit this method's
        // signature, so this is not a recursive call.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            showAppOpenAd(ad, activity, crackleAdListener, this@MintegralSsp, impression)
        }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        fpSpd: Int
    ) {
        // The show runs inside InterstitialShowCoroutine on the main dispatcher, and this method
        // returns before it executes.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            InterstitialShowCoroutine(ad, crackleAdListener, this@MintegralSsp, impression).execute()
        }
    }

    /**
     * Returns a new empty FrameLayout at once. Registering the clickable views on container
     * happens later on the main dispatcher, and the returned layout is not the container.
     */
    override fun showMaxNativeAd(context: Context, ad: CrackleNativeAd, mainView: View?, container: ViewGroup, mediaView: View?, clickableViews: List<View>): ViewGroup {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            MaxNativeRegisterCoroutine(ad, container, clickableViews).execute()
        }
        return FrameLayout(context)
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // If adLoader is not an MBNativeHandler, the cast throws and the error is logged. If ad.ad
        // is not a Campaign, control skips the build. Both cases end with the empty FrameLayout at
        // the bottom.
        try {
            val campaign = ad.ad
            val nativeHandler = ad.adLoader as MBNativeHandler
            if (campaign is Campaign) { //Object is a MBridge NativeAd
                val wrapperLayout = FrameLayout(context)
                // The wrapper fills its parent and ends up holding the inflated layout and the
                // AdChoice badge. It is the view returned to the host.
                wrapperLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // Inflating with a null parent means the layout_ attributes on the XML root are
                // not applied. The root gets its params only when it is added to the wrapper
                // below.
                val nativeRootView: View =
                    LayoutInflater.from(context).inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                // AdChoice badge for the campaign, placed in the top end corner.
                val choiceButton = MBAdChoice(context)
                choiceButton.setCampaign(campaign)

                val btnLayout = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                val gravity = Gravity.TOP or Gravity.END
                btnLayout.gravity = gravity
                choiceButton.layoutParams = btnLayout

                // Each slot is skipped when the binder gives -1 for its id. Each slot has its own
                // try, so a missing view (the !! throws) only logs, and the remaining slots are
                // still filled.
                if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                    try {
                        val mediaView = nativeRootView.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                        // Picks the media in the same order as createNativeAd: a video campaign
                        // gets an MBMediaView, otherwise imageUrl is loaded asynchronously,
                        // otherwise bigDrawable is used. If none of these is available, the slot
                        // keeps its inflated content.
                        if(campaign.videoLength != 0) {
                            val mbMediaView = MBMediaView(context)
                            mbMediaView.setNativeAd(campaign)
                            mediaView?.removeAllViews()
                            mediaView?.addView(mbMediaView)
                        } else {
                            if(campaign.imageUrl.isNotEmpty()) {
                                val mediaImage = ImageView(context)
                                mediaImage.loadImage(campaign.imageUrl)
                                mediaView.removeAllViews()
                                mediaView.addView(mediaImage)
                            } else if(campaign.bigDrawable != null) {
                                val mediaImage = ImageView(context)
                                mediaImage.setImageDrawable(campaign.bigDrawable)
                                mediaView.removeAllViews()
                                mediaView.addView(mediaImage)
                            }
                        }
                        // The media slot is registered whichever branch ran, including when no
                        // media view was added to it.
                        nativeHandler.registerView(mediaView, campaign)
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                // A found icon registers the whole wrapperLayout, not the icon view, with the
                // handler. When there is neither an iconUrl nor an iconDrawable, the icon is
                // hidden and nothing is registered here.
                if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                    try {
                        val adIcon = nativeRootView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                        if(campaign.iconUrl.isNotEmpty()) {
                            adIcon.loadImage(campaign.iconUrl)
                            nativeHandler.registerView(wrapperLayout, campaign)
                        }
                        else if(campaign.iconDrawable != null) {
                            adIcon.setImageDrawable(campaign.iconDrawable)
                            nativeHandler.registerView(wrapperLayout, campaign)
                        } else {
                            adIcon.visibility = View.GONE
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                    try {
                        val adRating = nativeRootView.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)!!
                        // The bounds are inclusive, so only ratings from 3 to 5 are shown. For
                        // example, 4.5 gives a five-star small bar with 4.5 filled, while 2.9 or 0
                        // hides the slot with GONE.
                        if (campaign.rating.toFloat() in 3f..5f) {
                            val ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall)
                            ratingBar.numStars = 5
                            ratingBar.rating = campaign.rating.toFloat()
                            adRating.removeAllViews()
                            adRating.addView(ratingBar)
                            nativeHandler.registerView(adRating, campaign)
                        } else {
                            adRating.visibility = View.GONE
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                    try {
                        val adTitle = nativeRootView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                        // An empty appName hides the headline and leaves it unregistered, so it is
                        // not clickable.
                        if(campaign.appName.isEmpty()) adTitle.visibility = View.GONE
                        else {
                            adTitle.text = campaign.appName
                            nativeHandler.registerView(adTitle, campaign)
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                // The body slot follows the same rule as the headline, using appDesc.
                if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                    try {
                        val adText = nativeRootView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                        if(campaign.appDesc.isEmpty()) adText.visibility = View.GONE
                        else {
                            adText.text = campaign.appDesc
                            nativeHandler.registerView(adText, campaign)
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                    try {
                        // The CTA can be any View. TextView subclasses get adCall as their text,
                        // and other views are only registered. A null or empty adCall makes it
                        // INVISIBLE, which unlike GONE keeps its space in the layout.
                        val adCta = nativeRootView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                        val callToAction = campaign.adCall
                        if (adCta !is TextView && callToAction != null && callToAction.isNotEmpty()) {
                            nativeHandler.registerView(adCta, campaign)
                        } else if (adCta is TextView && callToAction != null && callToAction.isNotEmpty()) {
                            adCta.text = campaign.adCall
                            nativeHandler.registerView(adCta, campaign)
                        } else {
                            adCta.visibility = View.INVISIBLE
                        }
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                    try {
                        val adAdvertiser = nativeRootView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                        // The advertiser slot is always hidden, because no Campaign field is bound
                        // to it.
                        adAdvertiser.visibility = View.GONE
                    } catch (e: Throwable) {
                        AdManager.logSspException(
                            e.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                wrapperLayout.removeAllViews()
                // The root is added before the badge, and bringToFront then keeps the AdChoice
                // badge drawn above the ad content.
                wrapperLayout.addView(nativeRootView)
                wrapperLayout.addView(choiceButton)
                choiceButton.bringToFront()
                return wrapperLayout
            }
        } catch (e: Throwable) {
            AdManager.logSspException(
                e.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
        // Used when ad.ad is not a Campaign or when an error escaped the per-slot handling, so
        // callers always receive a ViewGroup.
        return FrameLayout(context)
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        fpSpd: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Unlike the interstitial show, this also passes crackleUserRewardListener into
            // RewardedShowCoroutine. Like the others, it runs later on the main dispatcher.
            RewardedShowCoroutine(ad, crackleAdListener, this@MintegralSsp, impression, crackleUserRewardListener).execute()
        }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        fpSpd: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Has the same shape as showRewardedAd, but uses RewardedInterstitialShowCoroutine.
            RewardedInterstitialShowCoroutine(ad, crackleAdListener, this@MintegralSsp, impression, crackleUserRewardListener).execute()
        }
    }

    override fun registerWebView(webView: WebView) {

    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        tmax: Double,
        params: String,
        isApplovin: Boolean,
        fpSpd: String,
        crackleInAppListener: AdInAppListener
    ) {
        // Bidding is not supported by this SSP.
    }

    /**
     * Shared by loadBannerAd and the banner branch of loadUnifiedAd. Unlike the full-screen loads,
     * no Constants flag guards it, so banner loads can repeat. runBannerLoad takes unifiedUnit
     * first and has a different positional order than runNativeLoad, so keep each call's argument
     * list matched to its helper.
     */
    private fun startBannerLoad(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        maxRetries: Int,
        fpSpd: String,
        unifiedUnit: String
    ) {
        updateMintegralKey(context, Constants.crackleMintegralKey)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            runBannerLoad(
                unifiedUnit,
                adUnitId,
                context,
                this@MintegralSsp,
                adFormat,
                tmax,
                crackleAdViewAdListener,
                maxRetries,
                fpSpd,
                price,
                impression
            )
        }
    }

    /**
     * Shared by loadNativeAd, which passes AdFormat.N with adUnitId, and by the native branch of
     * loadUnifiedAd, which passes the first listed format with sourceUnit. No one-shot flag
     * applies here either.
     */
    private fun startNativeLoad(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        impression: () -> Unit,
        price: (Double) -> Unit,
        tmax: Double,
        maxRetries: Int,
        fpSpd: String,
        unifiedUnit: String
    ) {
        updateMintegralKey(context, Constants.crackleMintegralKey)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            runNativeLoad(
                unifiedUnit,
                adUnitId,
                context,
                tmax,
                crackleAdViewAdListener,
                this@MintegralSsp,
                adFormat,
                maxRetries,
                fpSpd,
                price,
                impression
            )
        }
    }

    // Mintegral banner types: 4 standard, 1 large, 2 medium rectangle, 3 leaderboard, 5 custom size.
    internal fun bannerSizeOf(adFormat: AdFormat): BannerSize {
        // Custom formats carry their own size. For example, CB with w 300 and h 100 gives
        // BannerSize(5, 300, 100). Any format without a branch, such as AdFormat.N, falls back to
        // BannerSize(4, 320, 50).
        return when (adFormat) {
            is AdFormat.B, is AdFormat.U ->
                BannerSize(4, 320, 50)
            is AdFormat.LB, is AdFormat.LU ->
                BannerSize(1, 320, 90)
            AdFormat.RB, AdFormat.RU ->
                BannerSize(2, 300, 250)
            AdFormat.LeB, AdFormat.LeU ->
                BannerSize(3, 728, 90)
            is AdFormat.CB ->
                BannerSize(5, adFormat.w, adFormat.h)
            is AdFormat.CU ->
                BannerSize(5, adFormat.w, adFormat.h)
            else -> BannerSize(4, 320, 50)
        }
    }

    /**
     * image stays null when the campaign has no video, an empty imageUrl and no bigDrawable. For
     * the URL case, loadImage only starts the load, so the ImageView is returned before its bitmap
     * is set.
     */
    internal fun createNativeAd(ad: Campaign, nativeAd: MBNativeHandler, context: Context): CrackleNativeAd {
        var image: View? = null

        if(ad.videoLength != 0) {
            image = MBMediaView(context)
            image.setNativeAd(ad)
        } else {
            if(ad.imageUrl.isNotEmpty()) {
                image = ImageView(context)
                image.loadImage(ad.imageUrl)
            } else if(ad.bigDrawable != null) {
                image = ImageView(context)
                image.setImageDrawable(ad.bigDrawable)
            }
        }

        // The last argument marks the ad as video using the same videoLength != 0 test that chose
        // MBMediaView above.
        return CrackleNativeAd(
            ad, name, nativeAd,
            ad.appName,
            ad.appDesc,
            ad.adCall,
            ad.rating,
            null,
            null,
            Uri.parse(ad.iconUrl),
            ad.iconDrawable,
            Uri.parse(ad.imageUrl),
            ad.bigDrawable,
            image,
            null,
            ad.videoLength != 0
        )
    }

    /**
     * Each call builds a new AdsError(-1, "Internal Error"), so no error instance is shared.
     */
    fun getInternalErrorMsg(): AdsError = internalError()

    val internalErrorMsg: AdsError @JvmName("internalErrorMsg") get() = internalError()

    private fun internalError(): AdsError {
        return AdsError(-1, "Internal Error")
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 16 dp at density
     * 2.75 gives 44.0 + 0.5 = 44.5, which becomes 44 px, and 10 dp at density 1.5 gives 15.5,
     * which becomes 15 px.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val metrics = context.resources.displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }

    /**
     * Hands the url and this ImageView to imageBitmapLoader in a coroutine on Dispatchers.IO and
     * returns at once, so callers must not assume the image is set when this returns.
     */
    private fun ImageView.loadImage(url: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            imageBitmapLoader(url, this@loadImage)
        }
    }

    companion object {
        /**
         * The companion holds one shared instance for internal callers, but the constructor stays
         * public, so other instances can still be created.
         */
        internal val instance: MintegralSsp = MintegralSsp()
    }
}
