/*
 * Suspends until the VAST fetch finishes, returning its ad or rethrowing its failure.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.Deferred
import tech.jalvalor.cracklertbsdk.vast.VastAd

internal suspend fun awaitInterstitialVastResult(deferred: Deferred<VastAd?>): VastAd? {
    return deferred.await()
}
