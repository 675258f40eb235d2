/*
 * Counts down one finished load and reports its error only when it was the last pending load and
 * no load succeeded, so failure is reported at most once.
 */
package tech.jalvalor.s10

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

fun rewardedInterstitialLoadFailed(
    pending: AtomicInteger,
    ready: AtomicBoolean,
    listener: CrackleAdListener,
    error: AdError
) {
    if (pending.decrementAndGet() == 0 && !ready.get()) {
        listener.onAdFailedToLoad(AdsError(error.code, error.message))
    }
}
