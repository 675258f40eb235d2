/*
 * Prepares Inneractive setup. It sets video muting, loads config classes, and polls once a second
 * until primary params appear or the retries run out, then hands off to the adapter's retryInit.
 */
package tech.jalvalor.s6

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo

internal suspend fun initRetryLoop(
    settings: CrackleInitializationInfo,
    adapter: FyberSsp,
    context: Context,
    appId: String,
    placementId: String,
    onDone: () -> Unit
) {
    // Video is muted only when the ratio is exactly 0 after conversion to Float.
    InneractiveAdManager.setMuteVideo(settings.ratio.toFloat() == 0F)
    adapter.loadConfigClasses()
    // Poll once a second until the config is available or the retries run out
    var i = 0
    // With retries = 3 and params that never appear, this waits about three seconds over three
    // extra loads.
    while (FyberSsp.primaryParams.isEmpty() && i < settings.retries) {
        delay(1000L)
        adapter.loadConfigClasses()
        i++
    }
    adapter.retryInit(context, appId, placementId, settings.retries, onDone)
}
