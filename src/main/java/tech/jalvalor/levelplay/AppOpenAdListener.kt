/*
 * Turns the LevelPlay interstitial callbacks of an app-open show into CrackleAdListener events,
 * reporting a close as a dismissal. On a display failure, the error is converted with the
 * adapter's toAdsError(error) and reported before it is logged with an app-open message. Load and
 * info-change callbacks do nothing, because runAppOpenAd only sets this listener on an ad that is
 * already ready.
 */
package tech.jalvalor.levelplay

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s2.LevelPlaySsp

internal class AppOpenAdListener(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp
) : LevelPlayInterstitialAdListener {
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    /**
     * A close sends only onAdDismissed and no reward or other follow-up event.
     */
    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener.onAdFailedToShow(adapter.toAdsError(error))
        AdManager.logSspException(
            "onAdDisplayFailedAppOpen=${error.errorMessage}",
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = Unit

    override fun onAdLoadFailed(error: LevelPlayAdError) = Unit

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = Unit

}
