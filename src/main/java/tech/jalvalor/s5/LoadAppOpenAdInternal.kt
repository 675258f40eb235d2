/*
 * Starts a bid-token preload of an app open ad through a Mintegral splash handler, or reports
 * failure to the listener. The ad unit must split on "~" into exactly two ids, and data must be a
 * String token. Otherwise, or if any step throws, the problem is logged, the app-open flag is
 * cleared and the listener gets internalErrorMsg. Both paths end with a 50 ms delay and
 * updateMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Internal implementation to load App Open Ad
 */
internal suspend fun MintegralBiddingSsp.loadAppOpenAdInternal(
    adUnit: String,
    data: Any?,
    context: Context,
    listener: CrackleAdListener,
    price: Double,
    ttl: Int,
    placement: String,
    cacheAd: (
        Double
    ) -> Unit
) {
    try {
        val adUnitParts = adUnit.split("~")
        // For example "a~b" gives two parts and proceeds, while "ab" or "a~b~c" is logged and
        // falls through to the failure block.
        if (adUnitParts.size != 2 || data !is String) {
            AdManager.logSspException(
                "adUnitAppOpen=$adUnit&d=$data",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val splashAd = MBSplashHandler(adUnitParts[0], adUnitParts[1]).apply {
                setSplashLoadListener(
                    AppOpenSplashLoadListener(
                        bidPrice = price,
                        context = context,
                        mintegral = this@loadAppOpenAdInternal,
                        handler = this,
                        adObject = data,
                        timeout = ttl,
                        placement = placement,
                        onPrice = cacheAd,
                        listener = listener
                    )
                )
            }
            // Load results arrive only through AppOpenSplashLoadListener, which gets this handler,
            // the price, ttl and cacheAd callback; the return below skips the failure block.
            splashAd.preLoadByToken(data)
            delay(50L)
            updateMintegralKey(context, Constants.publisherMintegralKey)
            return
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of being logged and reported as
        // a load failure.
        if (e is CancellationException) throw e
        AdManager.logSspException(e.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
    // Invalid input or any failure above is reported as an internal error
    Constants.isAppOpenAdCalled.set(false)
    listener.onAdFailedToLoad(internalErrorMsg)
    delay(50L)
    updateMintegralKey(context, Constants.publisherMintegralKey)
}
