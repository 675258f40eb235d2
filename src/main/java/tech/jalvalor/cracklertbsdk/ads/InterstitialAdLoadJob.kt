/*
 * Fetches an interstitial ad's VAST data in a separate coroutine and waits up to 5 seconds for it.
 * It then prepares the ad, queues a late result as a cached bid, or reports and logs a failure.
 * The ad's loading flag carries the timeout outcome from the wait step to the branch that picks
 * between those paths.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.offline.model.CachedBid
import tech.jalvalor.cracklertbsdk.vast.PixelFirer

suspend fun loadInterstitialAd(
    interstitialAd: CrackleRtbInterstitialAd,
    scope: CoroutineScope
) {
    try {
        // Started with async in the given scope so the fetch keeps running after the timeout below
        // stops waiting.
        val vastDeferred = scope.async {
            fetchInterstitialVastAd(interstitialAd)
        }
        // withTimeoutOrNull yields null after 5000 ms, which enters the run block; a fetch that
        // returns null in time also lands there and is reported as a timeout.
        interstitialAd.vastData = withTimeoutOrNull(5000L) {
            awaitInterstitialVastResult(vastDeferred)
        } ?: run {
            // Report the timeout, but keep waiting so a late result can still be cached
            interstitialAd.loading.set(true)
            interstitialAd.listener?.onAdLoadFailed(
                AdError(
                    1000,
                    "Vast Parsing Timeout Error"
                )
            )
            // This await has no time limit, so the function can stay suspended until the fetch
            // ends.
            vastDeferred.await()
        }
        // Null mediaFiles passes this check (null != true), while an empty list fails it. A null
        // vastData fails because creative is then null.
        if (interstitialAd.vastData?.creative != null &&
            interstitialAd.vastData?.creative?.mediaFiles?.isEmpty() != true
        ) {
            // After a timeout the listener has already been told of failure, so a valid late
            // result goes to the interstitial queue instead of prepareAd.
            if (!interstitialAd.loading.get()) {
                interstitialAd.prepareAd()
            } else {
                AdCounters.interstitialQueue.add(
                    CachedBid(
                        interstitialAd.bidResponse, interstitialAd.vastData, interstitialAd.loadTime
                    )
                )
            }
        } else {
            // Skipped after a timeout so the listener is not told of a second failure.
            if (!interstitialAd.loading.get()) {
                interstitialAd.listener?.onAdLoadFailed(
                    AdError(
                        401,
                        "Media File Absent Error"
                    )
                )
            }
            // Error URLs are fired whether or not a timeout happened; nothing is fired when
            // vastData is null.
            interstitialAd.vastData?.errorUrls?.let {
                PixelFirer.fireUrlsWithErrorCode(
                    it, 401
                )
            }
            TrackingManager.log(
                interstitialAd.logKey,
                "Sdk Ver: 2.2.68 Media File Absent Error" + "\nAdm is \n " + interstitialAd.adm,
                interstitialAd.demandPartner
            )
        }
    } catch (e: Throwable) {
        // Any Throwable from the fetch, the await or the branches above ends here and is reported
        // and logged with the ad markup.
        interstitialAd.listener?.onAdLoadFailed(
            AdError(
                100,
                "Vast parsing failed."
            )
        )
        TrackingManager.log(
            interstitialAd.logKey,
            "Sdk Ver: 2.2.68 Vast Parsing Failed Error" + "\nAdm is \n " + interstitialAd.adm + "\nError Is: " + e.message,
            interstitialAd.demandPartner
        )
    }
}
