/*
 * Relays a Google Mobile Ads view's events to a CrackleAdViewAdListener. Clicks pass straight
 * through. A load failure first hands the response info string to AdManager.loadConfig, then
 * reports the code and message as an AdsError. An impression removes the cached ad keyed by
 * ref.element, read at that moment, and then runs onImpression.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerAdListener2(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val ref: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) : AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdManager.loadConfig(context, adError.responseInfo.toString())
        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        AdManager.removeReturnedCacheAd(ref.element)
        onImpression()
    }
}
