/*
 * Drives the countdown on a full-screen ad activity, ticking once a second. Each tick stores the
 * remaining milliseconds on the activity and updates its timer text; on finish the remaining time
 * becomes zero and the same view turns into a close button. If the activity's timer view was never
 * assigned, the update is skipped and an error is reported instead.
 */
package tech.jalvalor.core_sdk.ads

import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.core.ErrorReporter2

internal class RewardCountdownTimer(
    private val activity: CrackleFullScreenActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000L) {
    companion object {
        /**
         * Closing notifies the dismiss listener, then the reward listener with a default
         * CrackleReward, then finishes the activity; both listeners are static and may be null.
         */
        fun onCloseClicked(activity: CrackleFullScreenActivity, it: View) {
            CrackleFullScreenActivity.crackleAdListener?.onAdDismissed()
            CrackleFullScreenActivity.crackleUserRewardListener?.onUserRewarded(CrackleReward())
            activity.finish()
        }
    }

    override fun onFinish() {
        activity.remainingTimeMillis = 0
        val timerView = initializedTimerView()
        if (timerView != null) {
            timerView.apply {
                text = "\u2715"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                setTypeface(Typeface.DEFAULT_BOLD)
                setOnClickListener {
                    onCloseClicked(activity, it)
                }
            }
        } else {
            ErrorReporter2.reportError(
                message = "onFinish NOT INITIALIZED",
                "onFinish_EXCEPTION"
            )
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        activity.remainingTimeMillis = millisUntilFinished
        val timerView = initializedTimerView()
        if (timerView != null) {
            // Seconds round up by adding one after integer division: 4500 ms shows 5, 999 ms shows
            // 1.
            timerView.text = activity.getString(
                R.string.countdown_seconds,
                (millisUntilFinished / 1000 + 1).toInt()
            )
        } else {
            ErrorReporter2.reportError(
                message = "onTick NOT INITIALIZED",
                "onTick_EXCEPTION"
            )
        }
    }

    // timerView is lateinit; a view that was never assigned reads as null here instead of throwing
    private fun initializedTimerView(): TextView? =
        try {
            activity.timerView
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
}
