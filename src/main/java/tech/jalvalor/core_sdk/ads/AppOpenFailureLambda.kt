/*
 * Turns a failure into a new load call: invoke passes every captured value unchanged to
 * SspAdLoader.loadAds. It adds the literal true and the AdsError it received just before the
 * sequence value.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Keeps the arguments of one load request so that the request can be made again once an AdsError
 * arrives.
 */
class AppOpenFailureLambda(
    private val context: Context,
    private val adUnitInfo: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val flag: Boolean,
    private val onClosed: () -> Unit,
    private val timeout: Int,
    private val retries: Int,
    private val adFormat: AdResult,
    private val sequence: Int
) : Function1<AdsError, Unit> {
    override fun invoke(error: AdsError) {
        SspAdLoader.loadAds(
            context,
            adUnitInfo,
            adUnitId,
            listener,
            bidPrice,
            flag,
            onClosed,
            timeout,
            retries,
            adFormat,
            true,
            error,
            sequence
        )
    }
}
