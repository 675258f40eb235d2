package tech.jalvalor.adnetwork

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * AdListener used while loading banner ads.
 */
internal class BannerAdListener2(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val id: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit,
) : AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * Config is loaded only when the error carries response info. The code and message are
     * forwarded unchanged.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let {
            AdManager.loadConfig(context, "$it")
        }
        listener.onAdFailedToLoad(
            error = AdsError(
                code = adError.code,
                message = adError.message,
            ),
        )
    }

    override fun onAdImpression() {
        onImpression.invoke()
    }
}
