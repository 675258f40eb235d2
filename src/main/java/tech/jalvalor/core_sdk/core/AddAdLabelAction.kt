/*
 * Adds a small round label to a container: a 7dp TextView with white 5sp text on a translucent
 * black oval, placed at the bottom centre. Any exception while building or adding the label goes
 * to ErrorReporter2 instead of propagating.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class AddAdLabelAction(
    private val context: Context,
    private val container: ViewGroup,
    private val labelText: String
) {
    fun addLabel() {
        runCatching {
        val textView = TextView(context).apply {
            text = labelText
            textSize = 5f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER

            val bg = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // An alpha of 51 out of 255 gives about 20% opacity.
                setColor(Color.argb(51, 0, 0, 0))
            }
            background = bg
        }

        // Converts 7dp to pixels for the screen density, for example 7 × 2.0 = 14 px at density 2;
        // toInt drops any fraction.
        val sizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            7f,
            context.resources.displayMetrics
        ).toInt()

        // This gravity is read by a FrameLayout parent; another kind of container may convert or
        // ignore these params.
        val params = FrameLayout.LayoutParams(
            sizePx,
            sizePx,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )

        container.addView(textView, params)
            }.onFailure {
                ErrorReporter2.reportError(
                    it.stackTraceToString(),
                    "ADD_AD_ATTR_EXCEPTION"
                )
            }
    }
}
