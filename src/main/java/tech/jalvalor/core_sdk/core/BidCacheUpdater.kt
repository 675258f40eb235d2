/*
 * Copies each bid with a non-empty sspName into InAppBiddingManager.cacheBidSet as a cacheable
 * AdResult that keeps its price, expiry and IDs. Bids with an empty sspName are dropped.
 */
package tech.jalvalor.core_sdk.core

fun BidList.cacheBids() {
    InAppBiddingManager.cacheBidSet.addAll(
        bids.filter { it.sspName.isNotEmpty() }.map {
            AdResult(
                price = it.price,
                expiryMillis = it.expiryMillis,
                bidId = it.bidId,
                creativeId = it.creativeId,
                adUnitId = it.adUnitId,
                cacheable = true,
                sspName = it.sspName
            )
        }
    )
}
