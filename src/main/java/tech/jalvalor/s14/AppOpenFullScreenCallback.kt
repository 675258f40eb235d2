/*
 * Turns Google Mobile Ads full-screen events for an app open ad into CrackleAdListener calls, and
 * sends impressions to a lambda the caller supplies rather than to the listener. When the ad fails
 * to show, the error is logged through AdManager.logSspException and then reported as an AdsError.
 */
package tech.jalvalor.s14

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenFullScreenCallback(
    private val listener: CrackleAdListener,
    private val onImpression: () -> Unit
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = listener.onAdDisplayed()

    override fun onAdImpression() = onImpression()

    override fun onAdClicked() = listener.onAdClicked()

    override fun onAdDismissedFullScreenContent() {
        listener.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Logging comes first, so the error is recorded before the listener can react to it.
        AdManager.logSspException("$adError", "ssp=s14&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        listener.onAdFailedToShow(AdsError(adError.code, adError.message))
    }
}
