package tech.jalvalor.core_sdk.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on IO; a missing id or any failure yields an empty string.
 */
suspend fun Context.getAdId(): String = withContext(Dispatchers.IO) {
    try {
        AdvertisingIdClient.getAdvertisingIdInfo(this@getAdId).id.orEmpty()
    } catch (e: Throwable) {
        ""
    }
}
