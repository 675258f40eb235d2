/*
 * Forwards Google ad-view events to a CrackleAdViewAdListener. Clicks pass straight through, and
 * load failures are passed to AdManager.loadConfig and then reported as an AdsError. An impression
 * first removes the cached ad keyed by ref.element, then runs onImpression.
 */
package tech.jalvalor.s14

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class UnifiedAdListener(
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
        // ref.element is read when the impression fires, not at construction, so whatever key the
        // shared ref holds at that moment is removed.
        AdManager.removeReturnedCacheAd(ref.element)
        onImpression()
    }
}
