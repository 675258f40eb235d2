/*
 * Starts one native ad load for the adapter. It sets the adapter's waterfall floor for native ads,
 * builds a LevelPlayNativeAd with the placement name and a NativeAdListener, and then calls
 * loadAd. The cache key is wrapped in a Ref.ObjectRef so the listener can rewrite it on load and
 * read the new value on impression. Any Throwable thrown here is reported with its stack trace and
 * ends in onAdFailedToLoad.
 */
package tech.jalvalor.levelplay

import android.content.Context

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal class LoadNativeAdCoroutine(
    private val cacheKey: String,
    private val adapter: LevelPlaySsp,
    private val waterfallFloor: Double,
    private val placementName: String,
    private val listener: CrackleAdViewAdListener,
    private val onImpression: () -> Unit,
    private val context: Context,
    private val adFormat: AdFormat,
    private val cacheExpiry: Int,
    private val adUnitId: String,
    private val onRevenue: (Double) -> Unit
) {
    internal suspend fun invokeSuspend() {
        try {
            val localCacheKey = Ref.ObjectRef<String>()
            localCacheKey.element = cacheKey

            // Called before the ad is built and loaded, so the floor is set when the load starts.
            adapter.setWaterfallFloor(waterfallFloor, IronSource.AD_UNIT.NATIVE_AD)

            val nativeAd = LevelPlayNativeAd.Builder()
                .withListener(NativeAdListener(listener,localCacheKey,onImpression,adapter,context,adFormat,cacheExpiry,adUnitId,onRevenue))
                .withPlacementName(placementName)
                .build()
            nativeAd.loadAd()
        } catch (t: Throwable) {
            UnityVersionReporter.reportVersion(StringBuilder("ssp=s2&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, t.stackTraceToString())
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
