/*
 * Downloads an image, decodes it to a bitmap, and sets it on the view on the main thread. The
 * download and decoding run on the caller's dispatcher, so they block whatever thread that is.
 * Failures are logged, never thrown.
 */
package tech.jalvalor.s5

import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.core.AdManager
import java.io.InputStream
import java.net.URL

/**
 * Load Image as Bitmap
 *
 * @param url Image URL to load
 * @param view ImageView Object
 *
 */
internal suspend fun imageBitmapLoader(url: String, view: ImageView) {
    try {
        val inputStream: InputStream =
            URL(url).openStream() // Download Image from URL

        // The use call closes the stream even if decoding throws. An undecodable body yields a
        // null bitmap, which clears the view's image.
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

        withContext(Dispatchers.Main) {
            try {
                view.setImageBitmap(bitmap)
            } catch (e: Throwable) {
                AdManager.logSspException(
                    e.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    } catch (e: Throwable) {
        AdManager.logSspException(e.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
}
