/*
 * A bid kept together with its parsed VAST and the time it was loaded.
 */
package tech.jalvalor.cracklertbsdk.core.offline.model

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.vast.VastAd

data class CachedBid(val bidResponse: BidResponse?, val vastData: VastAd?, val loadTime: Long)
