/*
 * Starts up to three ad loads in parallel for one rewarded-interstitial slot. The
 * rewarded-interstitial unit is always requested, and the ad-manager interstitial and native units
 * only when their IDs are non-empty. All callbacks share two atomics. A flag lets only the first
 * successful load call listener.onAdLoaded, and a counter of pending units is decremented by each
 * failure. Every loaded ad is cached under AdFormat.RI with the same bid price and placement, and
 * gets a paid-event hook that feeds onPaidValue.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.adnetwork.AdmobVersionReporter
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Loads a `RewardedInterstitialAd`, plus an ad-manager interstitial and a native ad when their
 * ad unit IDs are set. The first ad to load is reported; a failure is reported only once every
 * requested unit has failed. Default cache lifetimes: 230 for the rewarded-interstitial and
 * interstitial branches, 55 for the native branch.
 */
internal fun AdManagerSsp.startRewardedInterstitialLoad(
    nativeAdUnitId: String,
    adManagerInterstitialUnitId: String,
    context: Context,
    rewardedAdUnitId: String,
    bidPrice: Double,
    bundle: Bundle,
    listener: CrackleAdListener,
    cacheExpiry: Int,
    placement: String,
    onPaidValue: (Double) -> Unit,
    onImpression: () -> Unit
) {
    try {
        // Whichever branch loads first sets this flag. Because of the compareAndSet,
        // listener.onAdLoaded fires at most once even when several units load.
        val isAdLoaded = AtomicBoolean(false)

        // Counts only the units actually requested: the rewarded-interstitial unit always, plus
        // each non-empty optional ID. With both optional IDs set this is 2 + 1 = 3; with neither
        // it is 1.
        val totalAdUnitCount = listOf(
            nativeAdUnitId, adManagerInterstitialUnitId
        ).count { it.isNotEmpty() } + 1
        // Only failures decrement this counter, so it reaches 0 only when every requested unit has
        // failed.
        val unitLoadCounter = AtomicInteger(totalAdUnitCount)
        val rewardedInterstitialAdLoadCallback =
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdManager.loadConfig(context, error.responseInfo.toString())
                    // Fires only for the last failure, and only if nothing loaded. For example,
                    // with 3 units the third failure takes the counter from 1 to 0 and reports its
                    // own code and message.
                    if (unitLoadCounter.decrementAndGet() == 0 && !isAdLoaded.get()) {
                        listener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }

                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    AdManager.loadConfig(context, ad.responseInfo.toString())
                    // Every ad that loads is cached, even if another branch already reported
                    // success. A cacheExpiry of 0 or less falls back to 230.
                    AdManager.cacheAd(
                        context.applicationContext,
                        name, AdFormat.RI, ad, if (cacheExpiry > 0) cacheExpiry else 230,
                        placement,
                        CrackleAd(
                            bidPrice, 0, 0
                        ), ""
                    )
                    // Ad revenue arrives in micros, and dividing by 1,000,000.0 converts it, so
                    // 2,500 micros becomes 0.0025.
                    ad.onPaidEventListener = OnPaidEventListener { adValue ->
                        onPaidValue(adValue.valueMicros / 1000000.0)
                    }
                    // Caching and the paid hook above still run for every later load; only the
                    // success callback is limited to the first.
                    if (isAdLoaded.compareAndSet(false, true))
                        listener.onAdLoaded(bidPrice)
                }
            }
        // This request is sent unconditionally, before the optional units. Each optional unit
        // builds its own separate request with buildAdManagerRequest.
        RewardedInterstitialAd.load(
            context,
            rewardedAdUnitId,
            buildAdManagerRequest(bidPrice, bundle),
            rewardedInterstitialAdLoadCallback
        )
        if (adManagerInterstitialUnitId.isNotEmpty()) {
            val adManagerAdLoadCallback =
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adError.responseInfo?.let { AdManager.loadConfig(context, it.toString()) }
                        // Same last-failure rule as the rewarded-interstitial callback. The error
                        // reported comes from whichever unit fails last.
                        if (unitLoadCounter.decrementAndGet() == 0 && !isAdLoaded.get()) {
                            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                        }
                    }

                    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                        AdManager.loadConfig(context, ad.responseInfo.toString())
                        // The interstitial is cached under AdFormat.RI as well, so it shares the
                        // slot's format with the rewarded-interstitial ad.
                        AdManager.cacheAd(
                            context.applicationContext,
                            name, AdFormat.RI, ad, if (cacheExpiry > 0) cacheExpiry else 230,
                            placement,
                            CrackleAd(
                                bidPrice, 0, 0
                            ), ""
                        )
                        ad.onPaidEventListener =
                            OnPaidEventListener { adValue ->
                                onPaidValue(adValue.valueMicros / 1000000.0)
                            }
                        if (isAdLoaded.compareAndSet(false, true))
                            listener.onAdLoaded(bidPrice)
                    }
                }
            val adManagerInterstitialAdRequest =
                buildAdManagerRequest(bidPrice, bundle)
            AdManagerInterstitialAd.load(
                context,
                adManagerInterstitialUnitId,
                adManagerInterstitialAdRequest,
                adManagerAdLoadCallback
            )
        }

        if (nativeAdUnitId.isNotEmpty()) {
            // This branch reports success from forNativeAd, and failures through the AdListener
            // below. It is the only branch here that forwards clicks and impressions.
            AdLoader.Builder(context, nativeAdUnitId).forNativeAd { ad ->
                ad.responseInfo?.let { AdManager.loadConfig(context, it.toString()) }
                // The native ad is wrapped before caching and falls back to a cache lifetime of
                // 55, not 230.
                AdManager.cacheAd(
                    context.applicationContext,
                    this@startRewardedInterstitialLoad.name,
                    AdFormat.RI,
                    wrapNativeAd(ad, context),
                    if (cacheExpiry > 0) cacheExpiry else 55, placement,
                    CrackleAd(
                        bidPrice, 0, 0
                    ), ""
                )
                ad.setOnPaidEventListener(OnPaidEventListener { adValue ->
                    onPaidValue(adValue.valueMicros / 1000000.0)
                })
                if (isAdLoaded.compareAndSet(false, true))
                    listener.onAdLoaded(bidPrice)
            }.withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener.onAdClicked()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.responseInfo?.let { AdManager.loadConfig(context, it.toString()) }
                    if (unitLoadCounter.decrementAndGet() == 0 && !isAdLoaded.get()) {
                        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                    }
                }

                // Impressions go to the onImpression callback, not to listener.
                override fun onAdImpression() {
                    onImpression()
                }
            }
            ).withNativeAdOptions(NativeAdOptions.Builder().build()).build().loadAd(
                buildAdManagerRequest(bidPrice, bundle)
            )
        }
    } catch (t: Throwable) {
        // Reports the stack trace with fixed SDK identifiers, then fails the load once. This
        // covers only errors thrown while setting up and starting the loads, because the load
        // callbacks run after this function returns.
        AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, t.stackTraceToString())
        listener.onAdFailedToLoad(createInternalError())
    }
}
