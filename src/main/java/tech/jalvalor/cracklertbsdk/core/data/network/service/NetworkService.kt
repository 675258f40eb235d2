/*
 * Performs the bid round trip: build and encode a BidRequest, POST it through NetworkClient, then
 * decode a BidResponse. Each failure becomes a BidException carrying an AdError. The shared Json
 * ignores unknown keys and encodes defaults, so the request body contains every field.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.service

import android.content.Context
import java.io.IOException
import kotlinx.serialization.json.Json
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.BidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.BidSize
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.utils.ErrorConstants
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.network.NetworkClient

object NetworkService {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Sends the bid request to [CrackleRtbSdk.bidUrl]; the raw answer and its bid, or a [BidException]. */
    internal suspend fun requestBid(
        context: Context, format: String, adUnit: String, sizes: List<BidSize>, floorPrice: Double
    ): Pair<String, BidResponse> {
        // An unset bid URL fails before any device or network work is done.
        val url = CrackleRtbSdk.bidUrl.ifEmpty { throw BidException(ErrorConstants.NO_BID_SERVER) }
        val body = json.encodeToString(BidRequest.serializer(), BidRequest.create(context, format, adUnit, sizes, floorPrice))
        val raw = try {
            NetworkClient.fetch(url, body)
        } catch (e: IOException) {
            throw BidException(AdError(ErrorConstants.NETWORK_ERROR.code, "${ErrorConstants.NETWORK_ERROR.message}: ${e.message}"))
        }
        // A null covers the non-2xx statuses from NetworkClient, so those are reported as no fill
        // rather than as network errors.
        if (raw.isNullOrBlank()) throw BidException(ErrorConstants.NO_FILL)
        val bid = try {
            json.decodeFromString(BidResponse.serializer(), raw)
        } catch (e: IllegalArgumentException) {
            throw BidException(ErrorConstants.BAD_RESPONSE)
        }
        // With neither markup nor an ad URL the bid counts as no fill.
        if (bid.adm.isEmpty() && bid.adUrl.isEmpty()) throw BidException(ErrorConstants.NO_FILL)
        return raw to bid
    }

    internal class BidException(val error: AdError) : Exception(error.message)
}
