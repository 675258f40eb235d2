/*
 * Makes one attempt to initialise the Mintegral SDK. Every attempt after attempt 0 first waits the
 * delay given by AdManager.getRetryDelay. Retries are driven only by RetryInitStatusListener,
 * which calls ssp.retryInit with the next attempt number on failure.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager

suspend fun retryInitCoroutine(
    attempt: Int,
    appKey: String,
    context: Context,
    trackingAllowed: Boolean?,
    ssp: MintegralBiddingSsp
) {
    // Attempt 0 runs without waiting.
    if (attempt > 0) delay(AdManager.getRetryDelay(attempt))
    try {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // appKey is passed as both arguments of the configuration map.
        val map = sdk.getMBConfigurationMap(appKey, appKey)
        sdk.init(
            map,
            context,
            RetryInitStatusListener(attempt, appKey, ssp, context, trackingAllowed)
        )
        // A null trackingAllowed leaves do-not-track untouched. For example, false sets
        // do-not-track to true.
        if (trackingAllowed != null) {
            sdk.setDoNotTrackStatus(context, !trackingAllowed)
        }
    } catch (e: Throwable) {
        // A thrown exception is only logged: no retry is scheduled from here.
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
}
