/*
 * Downloads the native ad's VAST document from its vastUri, stores the response body as html, then
 * binds the native ad. A null vastUri is passed as an empty URL, and any failure is only logged.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.network.NetworkClient

suspend fun fetchVast(nativeOwner: CrackleRtbNative) {
    try {
        val result = NetworkClient.fetch(nativeOwner.nativeInfo.vastUri?.toString() ?: "")
        nativeOwner.html = result
        CrackleRtbNative.bindNative(nativeOwner)
    } catch (e: Throwable) {
        TrackingManager.logError("", "Error Is: ${e.message}", "")
    }
}
