/*
 * Starts one Mintegral interstitial load in a coroutine. It follows the same pattern as the banner
 * and native loaders: split the id, log and fail on bad input, then pause 50 ms before calling
 * updateMintegralKey. InterstitialLoadListener is attached before load() and handles the SDK's
 * later outcomes.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun runInterstitialLoad(
    adUnitId: String,
    context: Context,
    extraId: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    price: Double,
    cacheSeconds: Int,
    cacheSource: String,
    onPrice: (Double) -> Unit,
) {
    var failed = false
    try {
        val parts = adUnitId.split("~")
        if (parts.size != 2) {
            AdManager.logSspException("adUnitIdInterstitial=$adUnitId&d=$extraId", "ssp=s12&core=1.1.6&av=1.1.6.0")
            failed = true
        } else {
            val handler = MBNewInterstitialHandler(context, parts[0], parts[1])
            handler.setInterstitialVideoListener(
                InterstitialLoadListener(price, context, adapter, handler, cacheSeconds, cacheSource, onPrice, listener)
            )
            // Mute is set before load(), and only when the shared shouldMuteAd flag reads true.
            if (Constants.shouldMuteAd.get()) {
                handler.playVideoMute(1)
            }
            handler.load()
            delay(50)
            updateMintegralKey(context, Constants.publisherMintegralKey)
        }
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        AdManager.logSspException(error.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        failed = true
    }
    if (failed) {
        // The shared isInterstitialAdCalled flag is cleared before the failure is reported, as
        // InterstitialLoadListener does when the resource load fails.
        Constants.isInterstitialAdCalled.set(false)
        listener.onAdFailedToLoad(adapter.internalErrorMsg)
        delay(50)
        updateMintegralKey(context, Constants.publisherMintegralKey)
    }
}
