package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Performs App Open Ad Load Coroutine
 *
 * @param adUnitId Ad Unit Id which is used to load Ad
 * @param context Context used to load the Ad
 * @param data Any
 * @param listener Crackle CrackleAdListener
 * @param onRevenue Called with the revenue of the loaded Ad
 *
 */
internal suspend fun appOpenLoadCoroutine(
    adUnitId: String,
    context: Context,
    data: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    cpm: Double,
    height: Int,
    cacheKey: String,
    onRevenue: (Double) -> Unit,
) {
    try {
        // The id must split into exactly two parts, e.g. "a~b"; any other count is logged and
        // reported as a failure.
        val adSizeListAppOpen = adUnitId.split("~")
        if (adSizeListAppOpen.size == 2) {
            val splashHandler = MBSplashHandler(adSizeListAppOpen[0], adSizeListAppOpen[1])

            splashHandler.setSplashLoadListener(
                AppOpenLoadListener(
                    cpm, context, adapter, splashHandler, height, cacheKey, onRevenue, listener
                )
            )

            // Load Ad
            splashHandler.preLoad()

            delay(50) // Add delay before update publisher key
            updateMintegralKey(context, Constants.publisherMintegralKey)
            // On success the result comes later through AppOpenLoadListener, so the failure path
            // below is skipped.
            return
        } else {
            AdManager.logSspException(
                "adUnitIdAppOpen=$adUnitId&d=$data",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    // Reached on a malformed id or any exception other than cancellation; clearing the flag lets
    // a later app open load start.
    Constants.isAppOpenAdCalled.set(false)
    listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
    // The publisher key is restored on both the success and failure paths.
    delay(50) // Add delay before update publisher key
    updateMintegralKey(context, Constants.publisherMintegralKey)
}
