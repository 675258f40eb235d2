/*
 * Sets the publisher id from settings.appId, then initializes the RTB SDK, which invokes callback
 * once it reports completion. The pub id is set before init is called.
 */
package tech.jalvalor.adloader

import android.content.Context
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

class InitSdkCoroutine(
    private val settings: CrackleInitializationInfo,
    private val context: Context,
    private val callback: () -> Unit
) {
    fun run() {
        try {
            CrackleRtbSdk.setPubId(settings.appId)
            CrackleRtbSdk.init(context) { callback() }
        } catch (e: Throwable) {
            // The catch only logs the exception and does not call callback, so a caller waiting on
            // it gets no signal.
            AdManager.logSspException(
                e.stackTraceToString(),
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
        }
    }
}
