/*
 * Destroys the native ad kept for this NativeAd's response id, using an empty id when there is
 * none; throwables are logged with the first ten stack-trace lines rather than rethrown.
 */
package tech.jalvalor.customadapter.extension

import com.google.android.gms.ads.nativead.NativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.core.AdManager

fun NativeAd.destroyCrackleAd() {
    try {
        val responseId = responseInfo?.responseId ?: ""
        CrackleGamNativeAdView.destroyNativeAd(responseId)
    } catch (throwable: Throwable) {
        AdManager.logSspException(
            message = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n"),
            details = "adapter=s3&av=1.1.6.2"
        )
    }
}
