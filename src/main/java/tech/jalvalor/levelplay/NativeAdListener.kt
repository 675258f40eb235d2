/*
 * Relays one native ad's LevelPlay callbacks to a CrackleAdViewAdListener and keeps the AdManager
 * cache in step. A successful load caches the wrapped ad under a timestamped key and reports
 * revenue and price. An impression removes the entry under the key held in the shared Ref, so the
 * right entry is removed only if onAdLoaded ran first. A load failure, or a load that delivers no
 * ad, becomes onAdFailedToLoad.
 */
package tech.jalvalor.levelplay

import android.content.Context

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s2.LevelPlaySsp

class NativeAdListener(
    private val listener: CrackleAdViewAdListener,
    private val ref: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val adFormat: AdFormat,
    private val cacheExpiry: Int,
    private val adUnitId: String,
    private val onRevenue: (Double) -> Unit
) : LevelPlayNativeAdListener {
    override fun onAdClicked(
        nativeAd: LevelPlayNativeAd?,
        adInfo: AdInfo?
    ) {
        listener.onAdClicked()
    }

    override fun onAdImpression(
        nativeAd: LevelPlayNativeAd?,
        adInfo: AdInfo?
    ) {
        // Removes whichever key onAdLoaded last wrote; before any load this is still the caller's
        // original key.
        AdManager.removeReturnedCacheAd(ref.element)
        onImpression.invoke()
    }

    override fun onAdLoadFailed(
        nativeAd: LevelPlayNativeAd?,
        error: IronSourceError?
    ) {
        // The failed ad is destroyed before reporting. A null error falls back to the adapter's
        // generic error.
        nativeAd?.destroyAd()
        listener.onAdFailedToLoad(
            error?.let {
                AdsError(
                    it.errorCode,
                    it.errorMessage
                )
            } ?: adapter.toAdsError()
        )
    }

    override fun onAdLoaded(
        nativeAd: LevelPlayNativeAd?,
        adInfo: AdInfo?
    ) {
        if (nativeAd != null) {
            // Key "k" becomes "k_" plus the current epoch millis; a second load on this listener
            // appends again.
            ref.element = "${ref.element}_${System.currentTimeMillis()}"
            // Revenue is scaled by 1000, so 0.002 gives a price of 2.0; a null adInfo or revenue
            // gives 0.0.
            val price = adInfo?.revenue?.times(1000) ?: 0.0
            val ad = CrackleAd(price, 0, 0)
            // A non-positive cacheExpiry is replaced by 55.
            AdManager.cacheAd(
                context.applicationContext,
                adapter.name,
                adFormat,
                adapter.wrapNativeAd(nativeAd, context),
                if (cacheExpiry <= 0) 55 else cacheExpiry,
                adUnitId,
                ad,
                ref.element
            )
            onRevenue.invoke(adInfo?.revenue ?: 0.0)
            listener.onAdLoaded(price)
        } else {
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
