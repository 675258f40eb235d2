/*
 * Defines the contract that every ad-source integration implements. It covers an identity through
 * name, an init call with a completion callback, capability queries, bid requests, and load, show
 * and destroy methods per ad format. The load methods share a shape: context, ad unit id, a
 * listener, onAdStart, onCachingCompleted(Double), a floor price, opaque data, a timeoutMap
 * Bundle, responseArrayLength and renderedPlacement. The show methods take an Activity and the
 * loaded ad. Every method except the two show-native calls returns Unit, so outcomes can only
 * reach callers through the listeners and lambdas passed in. The interface itself fixes no call
 * order or threading.
 */
package tech.jalvalor.core_sdk.ssp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.BidListener
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

interface SSP {
    /**
     * This is the only property. It is read-only, so an implementation may store it or compute it.
     */
    val name: String

    // Lifecycle methods
    fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: CrackleInitializationInfo,
        onInitialized: () -> Unit
    )

    /**
     * Takes a WebView and returns nothing. The interface sets no rule on when or how often it is
     * called.
     */
    fun registerWebView(webView: WebView)

    // Feature toggles
    fun isNativeAdSupported(): Boolean
    /**
     * Like the other toggles above and below, it takes no arguments and returns a plain Boolean,
     * so support is fixed per implementation rather than per request.
     */
    fun isBidSupported(): Boolean
    fun isInterstitialSupported(): Boolean
    fun isRewardedSupported(): Boolean
    fun isRewardedInterstitialSupported(): Boolean
    fun isAppOpenSupported(): Boolean
    fun isFSNSupported(): Boolean

    /**
     * This and the next three flags describe optional behaviours, not ad formats.
     */
    fun isCachingSupported(): Boolean
    fun canSetFloorPrice(): Boolean
    fun canPassKeyValueInReporting(): Boolean
    fun isAdAttributionEnabled(): Boolean
    /**
     * This is the only capability query that takes an argument, so banner support can differ by
     * AdFormat. The banner and unified loaders take a list of formats.
     */
    fun isBannerAdSupported(adFormat: AdFormat): Boolean

    /**
     * Returns nothing, so any bid outcome reaches the caller only through crackleInAppListener.
     * The priority and publisherId strings are passed through untyped.
     */
    fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        floorPrice: Double,
        priority: String,
        isInfoLoggingEnabled: Boolean,
        publisherId: String,
        crackleInAppListener: BidListener
    )

    // Ad loading and showing methods
    fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        signature: String,
        renderedPlacement: String
    )

    /**
     * Takes the same inputs as loadNativeAd, plus an adFormat list and an autoRefreshEnabled flag.
     */
    fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        autoRefreshEnabled: Boolean,
        signature: String,
        renderedPlacement: String
    )

    /**
     * Has exactly loadBannerAd's parameters plus storeURL, in the same order.
     */
    fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        autoRefreshEnabled: Boolean,
        signature: String,
        renderedPlacement: String,
        storeURL: String
    )

    /**
     * Returns a nullable ViewGroup, so callers must handle a null result.
     */
    fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup?

    fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        mainView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup?

    fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        acrId: String,
        renderedPlacement: String
    )

    /**
     * The ad is typed Any, so each implementation must check and cast it to its own ad object.
     */
    fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    )

    /**
     * Compared with the interstitial loader, it drops acrId and adds the customData and userData
     * strings.
     */
    fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        customData: String,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        userData: String,
        renderedPlacement: String
    )

    /**
     * The parameter list is identical to loadRewardedAd.
     */
    fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        customData: String,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        userData: String,
        renderedPlacement: String
    )

    /**
     * Rewards are reported through two channels: the CrackleUserRewardListener and the
     * onUserReceivedReward(Double) lambda.
     */
    fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    )

    /**
     * Has the same signature as showRewardedAd.
     */
    fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit,
        responseArrayLength: Int
    )

    /**
     * Has no signature, customData, userData or acrId, unlike the other loaders.
     */
    fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdStart: () -> Unit,
        onCachingCompleted: (Double) -> Unit,
        floorPrice: Double,
        data: Any,
        timeoutMap: Bundle,
        responseArrayLength: Int,
        renderedPlacement: String
    )

    /**
     * This is the only show method without a responseArrayLength parameter.
     */
    fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onCrackleAdRequested: () -> Unit,
        onUserReceivedReward: (Double) -> Unit
    )

    /**
     * The argument is Any, so the compiler does not check which banner object is passed.
     */
    fun destroyBannerAd(any: Any)

    /**
     * Typed CrackleNativeAd, the same type that showNativeAd and showMaxNativeAd accept.
     */
    fun destroyNativeAd(ad: CrackleNativeAd)
}
