/*
 * Holds SDK-wide state and starts the SDK. init reads the bid address from the app manifest,
 * activates Open Measurement, marks the SDK initialized and then calls the listener. Failures in
 * the first two steps are swallowed, so the listener is called in every case.
 */
package tech.jalvalor.cracklertbsdk

import android.content.Context
import android.content.pm.PackageManager
import com.iab.omid.library.crackletech.Omid
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener

object CrackleRtbSdk {
    const val BID_URL_KEY = "tech.jalvalor.cracklertbsdk.BID_URL"

    val isInitialized = AtomicBoolean(false)
    /**
     * Same AtomicBoolean as isInitialized, not a copy.
     */
    val initialized get() = isInitialized
    var pubId = ""
        private set

    /** The bid server's address; init reads it from the manifest meta-data [BID_URL_KEY] when set there. */
    var bidUrl = ""

    fun setPubId(id: String) {
        pubId = id
    }

    fun init(context: Context, listener: CrackleRtbSdkInitListener) {
        val appContext = context.applicationContext
        runCatching {
            @Suppress("DEPRECATION")
            appContext.packageManager.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(BID_URL_KEY)?.let { bidUrl = it }
        }
        runCatching { Omid.activate(appContext) }
        isInitialized.set(true)
        listener.onInitializationComplete()
    }
}
