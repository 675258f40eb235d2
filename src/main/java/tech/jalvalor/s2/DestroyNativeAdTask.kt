/*
 * Destroys the LevelPlay native ad held inside a core native-ad wrapper. When the wrapper holds
 * something else, the wrapper itself is logged. Any throwable is logged instead of propagating.
 */
package tech.jalvalor.s2

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdManager

internal suspend fun destroyNativeAdTask(nativeAd: CrackleNativeAd) {
    try {
        when (val levelPlayNativeAd = nativeAd.ad) {
            is LevelPlayNativeAd -> {
                levelPlayNativeAd.destroyAd()
            }
            else -> {
                // The wrapper's text is logged here, not that of the inner ad object.
                AdManager.logSspException(
                    "adDestroyNative=${nativeAd.toString()}",
                    "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        }
    } catch (t: Throwable) {
        AdManager.logSspException(
            t.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }
}
