/*
 * Packages a rewarded interstitial request as a no-argument function that calls
 * CrackleRewardedInterstitialAd.helper.requestAds with both listeners.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedInterstitialAction(
    val context: Context,
    val adConfig: AdUnitInfo,
    val adUnitId: String,
    val listener: CrackleAdListener?,
    val rewardListener: CrackleUserRewardListener?,
    val floorPrice: Double,
    val onComplete: () -> Unit,
    val errorCode: Int
) : () -> Unit {
    override fun invoke() {
        CrackleRewardedInterstitialAd.helper.requestAds(
            context,
            adConfig, adUnitId, listener, rewardListener, floorPrice, false, onComplete,
            0,
            0,
            AdResult(),
            false,
            AdErrors.internalError,
            errorCode
        )
    }
}
