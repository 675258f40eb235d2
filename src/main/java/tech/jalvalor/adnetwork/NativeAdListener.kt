/*
 * Relays click, load-failure and impression events for one native ad request to a
 * CrackleAdViewAdListener. On failure it passes the response info to AdManager.loadConfig. On
 * impression it removes the cached ad under the key held in the shared ref, then runs the
 * impression callback.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class NativeAdListener(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val ref: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) : AdListener() {
    override fun onAdClicked() = listener.onAdClicked()

    override fun onAdFailedToLoad(error: LoadAdError) {
        AdManager.loadConfig(context, error.responseInfo.toString())
        listener.onAdFailedToLoad(
            AdsError(error.code, error.message)
        )
    }

    override fun onAdImpression() {
        // ref.element is read at impression time, so it sees the timestamp-suffixed key written
        // when the ad loaded, not the bare cache key.
        AdManager.removeReturnedCacheAd(ref.element)
        this.onImpression.invoke()
    }
}
