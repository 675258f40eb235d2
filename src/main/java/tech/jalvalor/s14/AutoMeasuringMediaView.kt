/*
 * Changes only how this media view is measured: the width spec passes through unchanged, and the
 * height spec becomes an exact value computed from the media content.
 */
package tech.jalvalor.s14

import android.content.Context

import com.google.android.gms.ads.nativead.MediaView

/**
 * A MediaView whose height follows its width and the media's aspect ratio.
 */
internal class AutoMeasuringMediaView(context: Context) : MediaView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val aspectRatio = mediaContent?.aspectRatio ?: 0f
        // With no media content, or a ratio of zero or less, both incoming specs are used.
        // Otherwise width 1080 at ratio 1.5 gives an exact height of 720, truncated by toInt.
        if (aspectRatio > 0f) {
            val height = (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
