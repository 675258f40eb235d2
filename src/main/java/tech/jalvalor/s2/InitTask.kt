/*
 * Starts the LevelPlay side of the adapter when the app id is non-empty. It applies any consent
 * value, registers the impression listener that runs per-auction callbacks, and then hands off to
 * the adapter's retry logic. An empty id does nothing, and any throwable is only logged.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo

internal suspend fun initTask(
    appId: String,
    settings: CrackleInitializationInfo,
    adapter: LevelPlaySsp,
    context: Context,
    callback: () -> Unit
) {
    try {
        if (appId.isNotEmpty()) {
            settings.consent?.let { consent ->
                LevelPlay.setConsent(consent)
            }
            LevelPlay.addImpressionDataListener(InitImpressionListener())
            adapter.retryInit(context, appId, callback)
        }
    } catch (t: Throwable) {
        AdManager.logSspException(
            t.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }
}
