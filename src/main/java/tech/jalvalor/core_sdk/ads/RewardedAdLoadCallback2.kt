/*
 * Bid-result callback for rewarded ads that forwards the received AdResult to
 * CrackleRewardedAd.loader.requestAds with the captured request state. The AdsError it passes was
 * captured at construction, not supplied at invoke time, and a literal true follows the result.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedAdLoadCallback2(
    private val context: Context,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdListener,
    private val rewardListener: CrackleUserRewardListener,
    private val price: Double,
    private val enabled: Boolean,
    private val onDismiss: () -> Unit,
    private val attempt: Int,
    private val maxAttempts: Int,
    private val error: AdsError,
    private val sequence: Int
) : (AdResult) -> Unit {
    override fun invoke(adResult: AdResult) {
        CrackleRewardedAd.loader.requestAds(context, adRequest, placementId, listener, rewardListener, price, enabled, onDismiss, attempt, maxAttempts, adResult, true, error, sequence)
    }
}
