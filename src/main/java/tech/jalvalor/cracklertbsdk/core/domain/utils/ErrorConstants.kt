/*
 * Error codes and messages for load failures. Each getter builds a new AdError, so no instance is
 * shared between callers.
 */
package tech.jalvalor.cracklertbsdk.core.domain.utils

import tech.jalvalor.cracklertbsdk.error.AdError

object ErrorConstants {
    val SDK_NO_INITIALIZED get() = AdError(-1, "SDK is not initialized")
    val AD_UNIT_NOT_INITIALIZED get() = AdError(-2, "Ad unit id is empty")
    val AD_SIZE_NOT_INITIALIZED get() = AdError(-3, "Ad sizes are not set")
    val NO_BID_SERVER get() = AdError(-4, "Bid server address is not set")
    val NO_FILL get() = AdError(204, "No bid")
    val NETWORK_ERROR get() = AdError(900, "Network Error")
    val BAD_RESPONSE get() = AdError(1002, "Bid response decoding failed")
}
