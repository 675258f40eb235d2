package tech.jalvalor.core_sdk.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the advertising id on the IO dispatcher, falling back to an empty string.
suspend fun Context.getAdId(): String = withContext(Dispatchers.IO) {
    try {
        // The lookup blocks, hence the IO dispatcher. A null id and a failure give the same
        // result.
        AdvertisingIdClient.getAdvertisingIdInfo(this@getAdId).id ?: ""
    } catch (e: Throwable) {
        ""
    }
}
