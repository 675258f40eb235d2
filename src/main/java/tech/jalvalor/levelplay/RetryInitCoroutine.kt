/*
 * Runs one LevelPlay SDK initialization attempt, waiting first on every retry. On failure it asks
 * the adapter for the next attempt with retryCount + 1, and on success it runs onInit. Reports are
 * sent for failures from the second attempt on and for successes from the third attempt on.
 */
package tech.jalvalor.levelplay

import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.s2.LevelPlaySsp

internal class RetryInitCoroutine(
    val retryCount: Int,
    val appKey: String,
    val context: Context,
    val adapter: LevelPlaySsp,
    val onInit: () -> Unit,
) {
    suspend fun run() {
        // Attempt 0 starts at once; later attempts wait for the delay AdManager.getRetryDelay
        // gives for this count.
        if (retryCount > 0) delay(AdManager.getRetryDelay(retryCount))
        runCatching {
            val initRequest = LevelPlayInitRequest.Builder(appKey)
                .withLegacyAdFormats(listOf(LevelPlay.AdFormat.NATIVE_AD))
                .build()
            LevelPlay.init(context, initRequest, object : LevelPlayInitListener {
                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    onInit()
                    // Success is reported only when it took at least two retries, meaning
                    // retryCount is 2 or more.
                    if (retryCount >= 2) UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, "init:message=SUCCESS&retryCount=${retryCount}")
                }

                override fun onInitFailed(error: LevelPlayInitError) {
                    // The next attempt is requested before reporting; for example, a failure at
                    // count 0 calls retryInit with 1.
                    adapter.retryInit(context, appKey, onInit, retryCount + 1)
                    if (retryCount >= 1) {
                        UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, "init" + ":code=" + error.errorCode + "&message=" + error.errorMessage + "&retryCount=" + retryCount)
                    }
                }
            })
        }.onFailure { throwable -> UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, throwable.stackTraceToString()) }
    }
}
