/*
 * Requests a bid for each ad format and hands the result to the ad that asked. bid wraps
 * NetworkService.requestBid, reports failures to the caller's listener and returns null, which
 * makes each loader return early. On success a loader copies the bid's fields onto the ad, then
 * sends VAST markup to the video loaders and other markup to the ad's own load on the main thread.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.BidSize
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.data.network.service.NetworkService
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.network.DataState

private suspend fun bid(context: Context, format: String, adUnit: String, sizes: List<BidSize>, floorPrice: Double, onError: (AdError) -> Unit) =
    try {
        NetworkService.requestBid(context, format, adUnit, sizes, floorPrice)
    } catch (e: NetworkService.BidException) {
        onError(e.error)
        null
    } catch (e: Exception) {
        // Any other exception becomes a generic error with code 900.
        onError(AdError(900, "Undefined Error"))
        null
    }

/**
 * A single size, the current screen width and height in dp, for full-screen formats.
 */
private fun screenSize(context: Context) = context.resources.configuration.let { listOf(BidSize(it.screenWidthDp, it.screenHeightDp)) }

/**
 * Matches only when the tag is followed by a space, as in <VAST version=...>; a bare <VAST>
 * doesn't count as VAST.
 */
private fun BidResponse.isVast() = adm.contains("<VAST ")

suspend fun fetchAd(view: CrackleRtbBannerView, onReady: (Unit) -> Unit) {
    val (raw, bid) = bid(view.context, "banner", view.adUnit, view.adSizes.map { BidSize(it.width, it.height) }, view.floorPrice) {
        view.listener?.onAdLoadFailed(it)
    } ?: return
    view.response = DataState(raw)
    view.adId = bid.adId
    view.requestId = bid.requestId
    view.adUrl = bid.adUrl
    // WebView rendering applies only to inline markup, meaning no adUrl and not VAST. Example: an
    // empty adUrl with HTML adm gives true, and any non-empty adUrl gives false.
    view.useWebView.set(bid.adUrl.isEmpty() && !bid.isVast())
    onReady(Unit)
}

suspend fun LoadAdCoroutine(context: Context, ad: CrackleRtbInterstitialAd, floorPrice: Double) {
    val (_, bid) = bid(context, "interstitial", ad.adUnitId, screenSize(context), floorPrice) { ad.adListener?.onAdLoadFailed(it) } ?: return
    ad.bidResponse = bid
    ad.demandPartner = bid.demandPartner
    ad.impressionId = AdCounters.computeHash(bid.impressionTracker)
    if (bid.isVast()) {
        ad.adm = bid.adm
        // coroutineScope makes this function wait for whatever loadInterstitialAd launches in it.
        coroutineScope { loadInterstitialAd(ad, this) }
    } else {
        withContext(Dispatchers.Main) { ad.load(context, bid.adm) }
    }
}

suspend fun CrackleRtbRewardedAd.load(context: Context, ad: CrackleRtbRewardedAd, floorPrice: Double) {
    val (_, bid) = bid(context, "rewarded", ad.adUnitId, screenSize(context), floorPrice) { ad.listener?.onAdLoadFailed(it) } ?: return
    ad.bidResponse = bid
    ad.demandPartner = bid.demandPartner
    ad.logKey = AdCounters.computeHash(bid.impressionTracker)
    if (bid.isVast()) {
        ad.adm = bid.adm
        coroutineScope { loadRewardedAd(ad, this) }
    } else {
        withContext(Dispatchers.Main) { ad.load(context, bid.adm) }
    }
}
