/*
 * Requests an in-app bid for one ad unit and reports the result to a BidListener. adUnitBid must
 * hold exactly two parts split by '~', and these become the first two BidManager arguments; banner
 * formats send a width and height as well. A bid at or above the floor sends a win notice and is
 * passed on as an InAppBid. A lower or missing bid, a failed request, a malformed unit id or an
 * exception clears the format's called flag on mintegral and reports failure. Both the normal path
 * and the error path end by waiting 50 ms and calling updateMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.BidListener
import tech.jalvalor.core_sdk.core.InAppBid

internal suspend fun getBidBlock(
    adUnitBid: String,
    floorPrice: Double,
    format: AdFormat,
    mintegral: MintegralBiddingSsp,
    loadBanner: Boolean,
    context: Context,
    listener: BidListener,
    adapterVersion: String
) {
    try {
        // For example "a~b" gives two parts, while "a" or "a~b~c" fail the size check and fall
        // through to the shared failure path below.
        val strings = adUnitBid.split("~")
        if (strings.size != 2) {
            AdManager.logSspException("adUnitBid=${adUnitBid}&c=${floorPrice}", "ssp=s5&core=1.1.6&av=1.1.6.0")
        } else {
            var bidManager = BidManager(strings[0], strings[1], floorPrice.toString())
            // Formats not listed here keep the plain BidManager built above.
            if (format is AdFormat.Banner || format is AdFormat.UnifiedBanner || format is AdFormat.LargeBanner || format is AdFormat.LargeUnifiedBanner ||
                format ==
                AdFormat.RectangleBanner || format == AdFormat.RectangleUnifiedBanner || format == AdFormat.LeaderboardFormat || format == AdFormat.LeaderboardUnified || format is AdFormat.CustomBanner || format is AdFormat.CustomUnifiedBanner ) {
                // When loadBanner is true, the size for AdFormat.Banner is used whatever banner
                // format was requested.
                val adSize = mintegral.getBannerSize(
                    if (loadBanner) AdFormat.Banner() else format
                )
                val requestParams =
                    BannerBidRequestParams(
                        strings[0],
                        strings[1],
                        floorPrice.toString(),
                        adSize.width,
                        adSize.height
                    )
                bidManager = BidManager(requestParams)
            }
            // The listener is set before bid() so that no result is missed.
            bidManager.setBidListener(object : BidListennning {
                override fun onSuccessed(bidResponsed: BidResponsed?) {
                    // A null response or a null price counts as no bid.
                    val bidPrice = bidResponsed?.price?.toDouble()
                    // A bid equal to the floor wins: with a floor of 1.5, a bid of 1.5 is accepted
                    // and 1.49 gets a loss notice.
                    if (bidResponsed != null && bidPrice != null && bidPrice >= floorPrice) {
                        bidResponsed.sendWinNotice(context)
                        // The bid expires 3,000,000 ms after this callback and carries the bid
                        // token as extras and the adapter version as creativeId.
                        listener.onSuccess(
                            InAppBid(
                                price = bidPrice,
                                expiryMillis = System.currentTimeMillis() + 3000000,
                                sspName = mintegral.name,
                                extras = bidResponsed.bidToken,
                                creativeId = adapterVersion,
                                cacheable = true,
                                adUnitId = adUnitBid
                            )
                        )
                    } else {
                        mintegral.setAdFormatCalled(format, false)
                        // No loss notice is sent when the response itself is null.
                        bidResponsed?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                        listener.onFailure(AdsError(-1, "Has no bid"))
                    }
                }

                override fun onFailed(msg: String?) {
                    mintegral.setAdFormatCalled(format, false)
                    listener.onFailure(AdsError(-1, msg ?: ""))
                }
            })
            bidManager.bid()
            delay(50)
            updateMintegralKey(context, Constants.publisherMintegralKey)
            // Returning here skips the shared failure path after the catch.
            return
        }
    } catch (t: Throwable) {
        AdManager.logSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    // Reached when the unit id is malformed or when anything above throws.
    mintegral.setAdFormatCalled(format, false)
    listener.onFailure(mintegral.internalErrorMsg)
    delay(50)
    updateMintegralKey(context, Constants.publisherMintegralKey)
}
