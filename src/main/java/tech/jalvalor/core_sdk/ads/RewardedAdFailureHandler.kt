/*
 * Failure callback for a rewarded load. It calls RewardedAdLoader.tryLoadInOrder again with every
 * captured argument unchanged, including attempt, index and response. Any progress toward
 * maxAttempts must come from tryLoadInOrder itself, because this handler never changes those
 * counters.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedAdFailureHandler(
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
    private val timeoutMillis: Int,
    private val bidFloor: Double,
    private val response: AdResult,
    private val rewardable: Boolean,
    private val adId: String,
    private val index: Int,
    private val callback: AdSettings?
) : (AdsError) -> Unit {
    /**
     * The error is ignored: it is neither forwarded nor inspected here.
     */
    override fun invoke(error: AdsError) {
        RewardedAdLoader.tryLoadInOrder(context, adRequest, placementId, listener, rewardListener, price, enabled, onDismiss, attempt, maxAttempts, timeoutMillis, bidFloor, response, rewardable, adId, index, callback)
    }
}
