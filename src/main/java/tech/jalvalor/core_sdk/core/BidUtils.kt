/*
 * Extension helpers that check whether an AdResult is still valid, blank out a result from a given
 * SSP, and cache a result from any other SSP.
 */
package tech.jalvalor.core_sdk.core

fun AdResult.isBidValid(): Boolean {
    return sspName.isNotEmpty() && expiryMillis > System.currentTimeMillis()
}

fun AdResult.resetBidForSsp(sspName: String): AdResult {
    return if (this.sspName == sspName) {
        AdResult()
    } else {
        this
    }
}

fun AdResult.cacheBidIfNotSsp(
    sspName: String
) {
    if (this.sspName != sspName && cacheable) {
        synchronized(InAppBiddingManager.cacheBidSet) {
            InAppBiddingManager.cacheBidSet.add(this)
        }
    }
}
