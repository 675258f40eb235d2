/*
 * Registers a view group and a list of views with the native ad handler for a loaded campaign.
 * Both nativeAd.ad and nativeAd.adLoader are loosely typed, so the handler is called only when
 * they are a Campaign and an MBNativeHandler. Any other case, or a throw, is only logged, and no
 * caller callback fires.
 */
package tech.jalvalor.s5

import android.view.View
import android.view.ViewGroup

import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeHandler

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdManager

internal class MaxNativeRegisterCoroutine(
    private val nativeAd: CrackleNativeAd,
    private val group: ViewGroup,
    private val views: List<View>,
) {
    fun execute() {
        try {
            val ad = nativeAd.ad
            val adLoader = nativeAd.adLoader
            // Both checks must pass together; the smart casts give registerView its typed
            // arguments.
            if (ad is Campaign && adLoader is MBNativeHandler) {
                adLoader.registerView(group, views, ad)
            } else {
                AdManager.logSspException("adMaxNative=$nativeAd", "ssp=s12&core=1.1.6&av=1.1.6.0")
            }
        } catch (e: Throwable) {
            AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        }
    }
}
