/*
 * Downloads an image from a URL, decodes it into a bitmap and sets it on an ImageView on the main
 * thread. The download and decoding run on the caller's dispatcher. Errors in either stage are
 * logged and never rethrown.
 */
package tech.jalvalor.s5

import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.core.AdManager
import java.net.URL

internal suspend fun getImageBitmap(imgUrl: String, imageView: ImageView) {
    try {
        // use closes the stream even if decoding throws. decodeStream returns null for data it
        // cannot decode, and that null is passed on to the view.
        val image =
            URL(imgUrl).openStream().use { BitmapFactory.decodeStream(it) }
        // Views may only be changed on the main thread, which is why the context switches here.
        withContext(Dispatchers.Main) {
            try {
                imageView.setImageBitmap(image)
            } catch (t: Throwable) {
                AdManager.logSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
            }
        }
    } catch (t: Throwable) {
        AdManager.logSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
}
