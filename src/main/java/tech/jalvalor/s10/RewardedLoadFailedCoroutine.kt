/*
 * Reports a rewarded load failure only when the shared counter drops to zero and the flag is
 * unset.
 */
package tech.jalvalor.s10

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

internal suspend fun RewardedLoadFailedCoroutine(
    rewardedFailedErrorCounter: AtomicInteger,
    rewardedFailedCounter: AtomicBoolean,
    listener: CrackleAdListener,
    adError: AdError
) {
    // For example, a counter at 2 drops to 1 on the first failure and stays silent; the second
    // failure reaches 0 and reports.
    val count: Int = rewardedFailedErrorCounter.decrementAndGet()
    if (count == 0 && !rewardedFailedCounter.get())
        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
}
