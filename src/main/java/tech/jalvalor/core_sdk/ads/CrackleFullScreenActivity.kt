/*
 * Hosts a ViewGroup ad full screen with a round countdown badge. It takes the view, the ad to
 * destroy, the SSP name and the listeners from static companion fields that the launcher sets
 * before starting it. onCreate moves the ad view into a new FrameLayout, adds the badge, reports
 * onAdDisplayed and starts a RewardCountdownTimer for adDurationInSec seconds. The timer is
 * cancelled in onPause and restarted in onResume while time remains. onDestroy cancels it and
 * passes a CrackleNativeAd to its SSP to be destroyed. Failures go to ErrorReporter2, and a
 * failure during setup also ends the activity with onAdFailedToShow.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.ErrorReporter2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class CrackleFullScreenActivity : Activity() {
    private var countDownTimer: CountDownTimer? = null
    var remainingTimeMillis: Long = 0
    var timerView: TextView? = null
    /**
     * Strong reference taken in onCreate, so the ad stays reachable until onDestroy even if the
     * weak reference in the companion would be cleared.
     */
    private var adToDestroyAny: Any? = null

    private fun startTimer() {
        try {
            // Cancelled first because onResume calls this again right after onCreate, and without
            // the cancel two timers would run.
            countDownTimer?.cancel()

            countDownTimer = RewardCountdownTimer(
                this,
                remainingTimeMillis
            ).start()
        } catch (t: Throwable) {
            ErrorReporter2.reportError(
                t.stackTraceToString(), "FULL_SCREEN_START_TIMER_EXCEPTION"
            )
            // If the timer cannot start, the ad counts as finished: the listener sees a dismissal
            // and the user still gets a CrackleReward.
            crackleAdListener?.onAdDismissed()
            crackleUserRewardListener?.onUserRewarded(CrackleReward())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            adToDestroyAny = adToDestroy?.get()

            // For example, an adDurationInSec of 15 gives 15000 ms.
            remainingTimeMillis = adDurationInSec * 1000L

            val rootLayout = FrameLayout(this)

            val adContainer = adViewReference?.get()

            // The weak reference may be unset or already cleared, and then there is nothing to
            // show.
            if (adContainer == null) {
                crackleAdListener?.onAdFailedToShow(AdErrors.internalError)
                finish()
                return
            }

            // A view can have only one parent, so it is detached from its current container before
            // it is added here.
            adContainer.parent.let { it as? ViewGroup }?.removeView(adContainer)

            rootLayout.addView(adContainer)

            timerView = TextView(this).run {
                // The dp values are converted to pixels for the device density. At density 2.0 the
                // 30 dp badge becomes 60 px square.
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics
                ).toInt()

                val marginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics
                ).toInt()

                val marginTop = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
                ).toInt()

                val lParams = FrameLayout.LayoutParams(
                    size,
                    size,
                    Gravity.START or Gravity.TOP
                ).apply {
                    setMarginStart(marginStart)
                    topMargin = marginTop
                }

                layoutParams = lParams

                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.WHITE)
                }

                gravity = Gravity.CENTER

                setTextColor(Color.BLACK)

                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)

                // The raised elevation keeps the badge drawn above the ad view.
                elevation = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics
                )

                setShadowLayer(6f, 0f, 4f, Color.WHITE)

                this
            }

            rootLayout.addView(timerView)

            setContentView(rootLayout)
        } catch (t: Throwable) {
            ErrorReporter2.reportError(
                t.stackTraceToString(), "FULL_SCREEN_ON_CREATE_EXCEPTION"
            )
            crackleAdListener?.onAdFailedToShow(AdErrors.internalError)
            finish()
            return
        }

        // Reached only when setup succeeded, since every failure path above returns.
        crackleAdListener?.onAdDisplayed()

        startTimer()
    }

    override fun onDestroy() {
        try {
            countDownTimer?.cancel()

            val ad = adToDestroyAny
            // Only a CrackleNativeAd is destroyed, by the SSP registered under sspName. An unknown
            // name skips it.
            if (ad is CrackleNativeAd) {
                val ssp: SSP? = AdCacheManager.sspMap[sspName]
                ssp?.destroyNativeAd(ad)
            }
        } catch (t: Throwable) {
            ErrorReporter2.reportError(
                t.stackTraceToString(), "FULL_SCREEN_ON_DESTROY_EXCEPTION"
            )
        }

        // Runs after the cleanup even when the cleanup threw, because the catch above handles the
        // error.
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back navigation is disabled while the ad is shown
    }

    override fun onPause() {
        super.onPause()

        // remainingTimeMillis is kept, so onResume restarts the countdown from that value.
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()

        if (remainingTimeMillis > 0) startTimer()
    }

    /**
     * Static hand-off fields shared by every instance. Each launch overwrites them, so they must
     * be set before startActivity.
     */
    companion object {
        @JvmField
        var adDurationInSec = 0

        @JvmField
        var adToDestroy: WeakReference<Any?>? = null

        @JvmField
        var adViewReference: WeakReference<ViewGroup?>? = null

        @JvmField
        var sspName: String? = null

        @JvmField
        var crackleAdListener: CrackleAdListener? = null

        @JvmField
        var crackleUserRewardListener: CrackleUserRewardListener? = null
    }
}
