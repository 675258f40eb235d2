package tech.jalvalor.cracklertbsdk.core.data.network.service

import android.content.Context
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

    /** Sends the bid request to [CrackleRtbSdk.bidUrl]; the raw answer with its decoded bid, or the error. */
    internal suspend fun requestBid(
        context: Context, format: String, adUnit: String, sizes: List<BidSize>, floorPrice: Double
    ): Result<Pair<String, BidResponse>> {
        val url = CrackleRtbSdk.bidUrl
        if (url.isEmpty()) return Result.failure(BidException(ErrorConstants.NO_BID_SERVER))
        val body = json.encodeToString(BidRequest.serializer(), BidRequest.create(context, format, adUnit, sizes, floorPrice))
        val raw = runCatching { NetworkClient.fetch(url, body) }
            .getOrElse { return Result.failure(BidException(AdError(ErrorConstants.NETWORK_ERROR.code, "${ErrorConstants.NETWORK_ERROR.message}: ${it.message}"))) }
        if (raw.isNullOrBlank()) return Result.failure(BidException(ErrorConstants.NO_FILL))
        val bid = runCatching { json.decodeFromString(BidResponse.serializer(), raw) }
            .getOrElse { return Result.failure(BidException(ErrorConstants.BAD_RESPONSE)) }
        if (bid.adm.isEmpty() && bid.adUrl.isEmpty()) return Result.failure(BidException(ErrorConstants.NO_FILL))
        return Result.success(raw to bid)
    }

    internal class BidException(val error: AdError) : Exception(error.message)
}
