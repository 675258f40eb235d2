/*
 * Destroys a cached banner when it is a LevelPlay banner view and otherwise logs the unexpected
 * object to AdManager. Any throwable, including one from destroy itself, is logged rather than
 * rethrown.
 */
package tech.jalvalor.s2

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import tech.jalvalor.core_sdk.core.AdManager

internal suspend fun destroyBannerAdTask(bannerAd: Any?) {
    try {
        when (bannerAd) {
            is LevelPlayBannerAdView -> {
                bannerAd.destroy()
            }
            else -> {
                // A null argument is logged as anyDestroyBanner=null.
                AdManager.logSspException(
                    "anyDestroyBanner=${bannerAd.toString()}",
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
