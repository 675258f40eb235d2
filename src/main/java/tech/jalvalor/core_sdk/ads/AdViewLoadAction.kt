/*
 * Packages an ad view load as a no-argument function that starts CrackleAdLoader.loadAd without
 * bidding.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewLoadAction(
    val context: Context,
    val adConfig: AdUnitInfo,
    val adUnitId: String,
    val listener: CrackleAdViewAdListener,
    val floorPrice: Double,
    val onComplete: () -> Unit,
    val errorCode: Int
) : () -> Unit {
    override fun invoke() {
        CrackleAdLoader.loadAd(
            context,
            adConfig, adUnitId, listener, floorPrice, false, onComplete,
            0,
            0,
            AdResult(),
            false,
            AdErrors.internalError,
            errorCode
        )
    }
}
