/*
 * Fetches a rewarded ad's VAST data in a separate coroutine and waits up to 5 seconds for it. It
 * then prepares the ad, queues a late result as a cached bid, or reports and logs a failure. The
 * loading flag links the timeout step to that choice.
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

suspend fun loadRewardedAd(
    rewardedAd: CrackleRtbRewardedAd,
    scope: CoroutineScope
) {
    try {
        // Runs in the given scope so the fetch outlives the timeout below.
        val vastDeferred = scope.async {
            fetchVastAd(rewardedAd)
        }
        // A 5000 ms timeout or a null fetch result both enter the run block and are reported as a
        // timeout.
        rewardedAd.vastData = withTimeoutOrNull(5000L) {
            awaitVastResult(vastDeferred)
        } ?: run {
            // Report the timeout, but keep waiting so a late result can still be cached
            rewardedAd.loading.set(true)
            rewardedAd.listener?.onAdLoadFailed(
                AdError(
                    1000,
                    "Vast Parsing Timeout Error"
                )
            )
            // Waits without a limit, so a slow fetch keeps this function suspended.
            vastDeferred.await()
        }
        // Null mediaFiles counts as present (null != true); an empty list or null vastData goes to
        // the failure branch.
        if (rewardedAd.vastData?.creative != null &&
            rewardedAd.vastData?.creative?.mediaFiles?.isEmpty() != true
        ) {
            // A valid result arriving after the reported timeout is added to the rewarded queue
            // rather than prepared.
            if (!rewardedAd.loading.get()) {
                rewardedAd.prepareAd()
            } else {
                AdCounters.rewardedQueue.add(
                    CachedBid(
                        rewardedAd.bidResponse, rewardedAd.vastData, rewardedAd.loadTime
                    )
                )
            }
        } else {
            // Avoids a second failure callback when the timeout was already reported.
            if (!rewardedAd.loading.get()) {
                rewardedAd.listener?.onAdLoadFailed(
                    AdError(
                        401,
                        "Media File Absent Error"
                    )
                )
            }
            // Fired even after a timeout, but only when vastData and its errorUrls are non-null.
            rewardedAd.vastData?.errorUrls?.let {
                PixelFirer.fireUrlsWithErrorCode(
                    it, 401
                )
            }
            TrackingManager.log(
                rewardedAd.logKey,
                "Sdk Ver: 2.2.68 Media File Absent Error" + "\nAdm is \n " + rewardedAd.adm,
                rewardedAd.demandPartner
            )
        }
    } catch (e: Throwable) {
        // Catches any Throwable from fetching, awaiting or the branches above.
        rewardedAd.listener?.onAdLoadFailed(
            AdError(
                100,
                "Vast parsing failed."
            )
        )
        TrackingManager.log(
            rewardedAd.logKey,
            "Sdk Ver: 2.2.68 Vast Parsing Failed Error" + "\nAdm is \n " + rewardedAd.adm + "\nError Is: " + e.message,
            rewardedAd.demandPartner
        )
    }
}
