/*
 * Handles clicks, load failures and impressions for the native leg of a rewarded request. It
 * shares pendingCount and isLoaded with the other legs, so the error is reported only by the last
 * leg to fail, and only if no leg has loaded. Success for this leg is handled by the forNativeAd
 * lambda in RewardedAdLoadTask, not here.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedAdListener(
    private val pendingCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) : AdListener() {
    override fun onAdClicked() = listener.onAdClicked()

    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { AdManager.loadConfig(context, it.toString()) }
        // Decrements even when another leg has already loaded; for example, with three legs, this
        // leg failing first leaves 2 and reports nothing.
        val remaining = pendingCount.decrementAndGet()
        if (remaining == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(
                AdsError(error.code, error.message)
            )
        }
    }

    override fun onAdImpression() {
        this.onImpression.invoke()
    }
}
