/*
 * Loads a bidding interstitial with MBBidNewInterstitialHandler and caches the handler itself with
 * AdManager once its resources are loaded. Only the two resource-load callbacks do work; the show,
 * click and close callbacks are empty. The interstitial-called flag is cleared on both failure
 * routes, the SDK failure callback and the internal-error path, but not on success. Both the
 * started-load path and the failure path end with a 50 ms delay and updateMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Internal implementation to load Interstitial Ad
 */
internal suspend fun MintegralBiddingSsp.loadInterstitialAdInternal(
    adUnit: String,
    data: Any?,
    context: Context,
    listener: CrackleAdListener,
    price: Double,
    ttl: Int,
    placement: String,
    cacheBackupAd: (
        Double
    ) -> Unit
) {
    try {
        val adUnitParts = adUnit.split("~")
        // The ad unit must split on "~" into exactly two ids, passed in order to the handler
        // constructor, and data must be a String token.
        if (adUnitParts.size != 2 || data !is String) {
            AdManager.logSspException(
                "adUnitInterstitial=$adUnit&d=$data",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val interstitialAd =
                MBBidNewInterstitialHandler(
                    context,
                    adUnitParts[0],
                    adUnitParts[1]
                ).apply {
                    setInterstitialVideoListener(
                        object : NewInterstitialListener {
                            override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
                                Constants.isInterstitialAdCalled.set(false)
                                // Uses this@apply to reach the handler, since this inside the
                                // anonymous listener is the listener object; the video cache is
                                // cleared before failure is reported.
                                this@apply.clearVideoCache()
                                listener.onAdFailedToLoad(AdsError(0, message ?: ""))
                            }

                            override fun onResourceLoadSuccess(ids: MBridgeIds?) {
                                val ad = CrackleAd(price, 0, 0)
                                // Cached with an empty key string and a ttl that falls back to 230
                                // when ttl is zero or negative; the CrackleAd width and height are
                                // 0.
                                AdManager.cacheAd(
                                    context.applicationContext,
                                    name,
                                    AdFormat.Interstitial,
                                    this@apply,
                                    if (ttl > 0) ttl else 230,
                                    placement,
                                    ad,
                                    ""
                                )
                                // A price of 2500.0 gives 2.5 to the backup callback, while
                                // onAdLoaded gets 2500.0.
                                cacheBackupAd(price / 1000.0)
                                listener.onAdLoaded(price)
                            }

                            override fun onAdClicked(ids: MBridgeIds?) {}

                            override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

                            override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

                            override fun onAdShow(ids: MBridgeIds?) {}

                            override fun onEndcardShow(ids: MBridgeIds?) {}

                            override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

                            override fun onShowFail(ids: MBridgeIds?, message: String?) {}

                            override fun onVideoComplete(ids: MBridgeIds?) {}
                        }
                    )
                }
            // Mute is applied before loadFromBid, and only when shouldMuteAd is set at this
            // moment.
            if (Constants.shouldMuteAd.get()) interstitialAd.playVideoMute(1)
            interstitialAd.loadFromBid(data)
            delay(50L)
            updateMintegralKey(context, Constants.publisherMintegralKey)
            return
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of being logged and reported as
        // a load failure.
        if (e is CancellationException) throw e
        AdManager.logSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    // Invalid input or any failure above is reported as an internal error
    Constants.isInterstitialAdCalled.set(false)
    // Reached after invalid input or a caught exception; the flag is cleared first, then the
    // listener gets internalErrorMsg.
    listener.onAdFailedToLoad(internalErrorMsg)
    delay(50L)
    updateMintegralKey(context, Constants.publisherMintegralKey)
}
