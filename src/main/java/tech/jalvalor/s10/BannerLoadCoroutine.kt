/*
 * Builds a banner view for the given ad unit, sizes and floor price. It wires the view's load,
 * click and impression events into the adloader coroutines, then starts loading and showing it.
 * Each event is relayed by launching a coroutine on the main dispatcher in the process-wide
 * lifecycle scope, so the work is not tied to one screen's lifecycle. The loaded and impression
 * handlers receive the same cache-key holder. An exception thrown while setting up or starting the
 * load is logged and reported to the listener as an internal error.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import tech.jalvalor.adloader.BannerClickedCoroutine
import tech.jalvalor.adloader.BannerImpressionCoroutine
import tech.jalvalor.adloader.BannerLoadedCoroutine
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener

internal suspend fun BannerLoadCoroutine(
    ssp: RtbSsp,
    context: Context,
    adUnitId: String,
    adSizes: List<AdFormat>,
    floorPrice: Double,
    listener: CrackleAdViewAdListener,
    cacheKey: String,
    expireSeconds: Int,
    ssId: String,
    priceLoaded: (Double) -> Unit,
    impressionCompleted: () -> Unit
) {
    try {
        // Shared with the listener callbacks
        val finalCacheKey = Ref.ObjectRef<String>()
        finalCacheKey.element = cacheKey

        val banner = CrackleRtbBannerView(context).apply {
            // The placeholder id is made app-specific: in package com.example.app, "DefaultBanner"
            // becomes "DefaultBanner_com.example.app", and any other id passes unchanged.
            this.adUnit = if (adUnitId == "DefaultBanner") "DefaultBanner_${context.packageName}"
            else adUnitId

            // Each requested format expands to the SSP's own size list, and the lists are joined
            // into one, so an empty adSizes yields no sizes.
            this.adSizes = adSizes.map { ssp.adSizesFor(it) }
                .flatten()

            this.floorPrice = floorPrice

            this.listener = object :
                CrackleRtbBannerViewListener {

                override fun onAdLoadSucceeded(adData: AdData, ad: String) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        BannerLoadedCoroutine(
                            finalCacheKey, this@apply, adData, context, ssp,
                            adSizes, expireSeconds, ssId, priceLoaded, listener
                        ).run()
                    }
                }

                override fun onAdLoadFailed(error: AdError) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        BannerLoadFailedCoroutine(this@apply, listener, error)
                    }
                }

                override fun onAdDisplayed() {
                }

                override fun onAdFailedToDisplay() {
                }

                override fun onAdClicked() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        BannerClickedCoroutine(listener).run()
                    }
                }

                override fun onAdImpression() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        BannerImpressionCoroutine(finalCacheKey, impressionCompleted).run()
                    }
                }
            }
        }
        banner.loadAndShowAd()

    } catch (e: Throwable) {
        // Only exceptions thrown synchronously in this block land here; failures inside the
        // launched handlers happen later and are not caught by it.
        AdManager.logSspException(
            e.stackTraceToString(),
            "ssp=s10&sv=2.2.11&av=1.1.6.1"
        )
        listener.onAdFailedToLoad(ssp.createInternalError())
    }
}
