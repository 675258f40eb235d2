package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.NativeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class ZZS5 : S5() {

    override fun loadNativeAd(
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
        // Runs on the main dispatcher, so the 50 ms delays below suspend this coroutine without
        // blocking the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            val failedToLoadAd = try {
                // A var captured by the listener: onAdLoaded appends a timestamp to it, and
                // onLoggingImpression then removes the same key that was cached.
                var uniqueCacheKey = cacheKey
                // Unit string holds "<placementId>~<unitId>"
                val units = adUnitNative.split("~")
                // The unit must split into exactly two parts and the bid token must be a String.
                // Otherwise the input is logged and the load counts as failed.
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
                                // A null or empty campaign list caches nothing and reports nothing
                                // to the listener.
                                if (list.isNullOrEmpty()) {
                                    return
                                }

                                // Add timestamp to prevent key collision with replacement ads
                                uniqueCacheKey = "${uniqueCacheKey}_${System.currentTimeMillis()}"

                                // Only the first campaign is wrapped. A cacheDuration of zero or
                                // less falls back to 55.
                                val crackleAd = CrackleAd(price, 0, 0)
                                AdManager.cache(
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
                                // The price is per thousand impressions, so 2.5 reports 0.0025.
                                onRevenue(price.div(1000.0))
                                listener.onAdLoaded(price)
                            }

                            override fun onLoggingImpression(adspaceT: Int) {
                                // Once an impression is logged, the cached entry is dropped so it
                                // cannot be served again.
                                AdManager.removeAd(uniqueCacheKey)
                                onImpression()
                            }

                            override fun onAdClick(campaign: Campaign?) {
                                listener.onAdClicked()
                            }

                            override fun onAdFramesLoaded(list: MutableList<Frame>?) {
                            }

                            override fun onAdLoadError(errorMsg: String?) {
                                // The bid handler is released before the failure is reported.
                                bidRelease()
                                listener.onAdFailedToLoad(AdsError(0, errorMsg ?: ""))
                            }
                        })

                        // The listener is attached before bidLoad so no callback is missed.
                        bidLoad(d)
                    }

                    // This runs once the load is issued, not once it completes. The key is
                    // restored 50 ms later on either outcome.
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

            // On failure the success path's key restore was skipped, so it is repeated here after
            // reporting internalErrorMsg.
            if (failedToLoadAd) {
                listener.onAdFailedToLoad(internalErrorMsg)
                delay(50L)
                context.updateMintegralKey(Constants.publisherMintegralKey)
            }
        }
    }

    override fun loadRewardedAd(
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
                    // Same "<placementId>~<unitId>" split as the native path, passed as two
                    // separate arguments.
                    MBBidRewardVideoHandler(context, units[0], units[1]).apply {
                        setCustomRewardVideoListener(
                            object : CrackleAdListener {
                                override fun onAdFailedToLoad(adsError: AdsError) {
                                    // The flag is reset on every failure path, here and below.
                                    Constants.isRewardedAdCalled.set(false)
                                    // The handler's video cache is cleared before the failure is
                                    // reported.
                                    this@apply.clearVideoCache()
                                    listener.onAdFailedToLoad(adsError)
                                }

                                override fun onAdLoaded(eCpm: Double) {
                                    val crackleAd = CrackleAd(price, 0, 0)
                                    AdManager.cache(
                                        context.applicationContext,
                                        name,
                                        AdFormat.R,
                                        this@apply,
                                        if (cacheDuration > 0) cacheDuration else 230,
                                        adType,
                                        crackleAd,
                                        ""
                                    )
                                    // Per-thousand price converted to a single impression, e.g.
                                    // 4.0 becomes 0.004.
                                    onRevenue(price.div(1000.0))
                                    listener.onAdLoaded(price)
                                }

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
                        // Muting must be applied before loadFromBid so it takes effect for this
                        // load.
                        if (Constants.shouldMuteAd.get()) {
                            playVideoMute(1)
                        }

                        loadFromBid(d)
                    }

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

            if (failedToLoadAd) {
                // Cleared here too, so a failure before the listener was attached still resets the
                // flag.
                Constants.isRewardedAdCalled.set(false)
                listener.onAdFailedToLoad(internalErrorMsg)
                delay(50L)
                context.updateMintegralKey(Constants.publisherMintegralKey)
            }
        }
    }
}
