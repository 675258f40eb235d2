/*
 * Starts one Mintegral native load in a coroutine. The id's two parts build native properties, an
 * MBNativeHandler is created with NativeLoadListener attached, and load() is called. Errors found
 * here are logged and reported once, and outcomes after load() are left to NativeLoadListener.
 * Both paths end with a 50 ms pause and a call to updateMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBNativeHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal suspend fun runNativeLoad(
    baseKey: String,
    adUnitId: String,
    context: Context,
    price: Double,
    listener: CrackleAdViewAdListener,
    adapter: MintegralSsp,
    adFormat: AdFormat,
    cacheSeconds: Int,
    cacheSource: String,
    onPrice: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    var failed = false
    try {
        var key = baseKey
        // Example: "a~b" yields two parts, while "a" or "a~b~c" is logged with the id and price
        // and taken as a failure.
        val parts = adUnitId.split("~")
        if (parts.size != 2) {
            AdManager.logSspException("adUnitIdNative=$adUnitId&c=$price", "ssp=s12&core=1.1.6&av=1.1.6.0")
            failed = true
        } else {
            // Create properties
            val properties = MBNativeHandler.getNativeProperties(parts[0], parts[1])

            // Create handler
            val handler = MBNativeHandler(properties, context)
            handler.setAdListener(
                NativeLoadListener(listener, handler, key, price, context, adapter, adFormat, cacheSeconds, cacheSource, onPrice, onImpression)
            )

            // Load ad
            handler.load()
            delay(50)
            updateMintegralKey(context, Constants.publisherMintegralKey)
        }
    } catch (error: Throwable) {
        // Rethrowing cancellation keeps a cancelled coroutine from being logged and reported as a
        // failed load.
        if (error is CancellationException) throw error
        AdManager.logSspException(error.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        failed = true
    }
    // A bad id and any thrown error other than cancellation share this single failure report.
    if (failed) {
        listener.onAdFailedToLoad(adapter.internalErrorMsg)
        delay(50)
        updateMintegralKey(context, Constants.publisherMintegralKey)
    }
}
