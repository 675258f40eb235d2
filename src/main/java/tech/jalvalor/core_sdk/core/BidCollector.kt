/*
 * Gathers bid results from listener callbacks and, after each callback, passes the shared results
 * list and pending counter to BidManager.dispatch.
 */
package tech.jalvalor.core_sdk.core

import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError

class BidCollector(
    val results: ArrayList<AdResult>,
    val pending: Ref.IntRef,
    val onComplete: (ArrayList<AdResult>) -> Unit,
    val onError: (error: AdsError) -> Unit
) : AdInAppListener {
    override fun onSuccess(crackleInAppBid: AdResult) {
        results.add(crackleInAppBid)
        // A success passes AdErrors.internalError as the error argument and leaves pending
        // unchanged.
        BidManager.dispatch(pending, onComplete, results, onError, AdErrors.internalError)
    }

    override fun onFailure(adsError: AdsError) {
        pending.element--
        BidManager.dispatch(pending, onComplete, results, onError, adsError)
    }
}
