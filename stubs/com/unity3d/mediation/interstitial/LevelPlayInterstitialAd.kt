// Stand-in for Unity LevelPlay (not served): an interstitial whose load answers its listener at once (loaded
// at the config's bid floor, failed for an empty ad unit id or when LevelPlay.noFill is set) and whose show
// answers displayed, clicked and closed; nothing is fetched.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import java.util.UUID

class LevelPlayInterstitialAd(val adUnitId: String, private val config: Config) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private var adInfo: LevelPlayAdInfo? = null

    fun setListener(listener: LevelPlayInterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        val error = LevelPlay.loadError(adUnitId)
        val info = if (error == null) LevelPlayAdInfo(UUID.randomUUID().toString(), config.bidFloor / 1000) else null
        adInfo = info
        if (info != null) listener?.onAdLoaded(info) else listener?.onAdLoadFailed(error)
    }

    fun isAdReady(): Boolean = adInfo != null

    fun showAd(activity: Activity) {
        val info = adInfo
        adInfo = null
        val listener = listener ?: return
        if (info == null) {
            listener.onAdDisplayFailed(LevelPlayAdError(3, "No ad ready"), LevelPlayAdInfo("", 0.0))
            return
        }
        listener.onAdDisplayed(info)
        LevelPlay.reportImpression(info)
        listener.onAdClicked(info)
        listener.onAdClosed(info)
    }

    class Config private constructor(val bidFloor: Double) {
        class Builder {
            private var bidFloor = 0.0

            fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }

            fun build() = Config(bidFloor)
        }
    }
}
