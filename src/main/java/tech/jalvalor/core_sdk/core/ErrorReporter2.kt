/*
 * Logs SDK errors and starts the fetch of the ad unit map. Every reporting entry point funnels
 * into reportError, which writes one Logcat line. initialize fetches the map off the main thread,
 * hands a non-empty result to FirebaseAppSettingsLoader, and reports failures under one tag.
 * AdErrors holds shared error instances.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.network.DataState

object ErrorReporter2 {
    fun reportError(
        message: String,
        tag: String,
        details: String = "",
        errorCode: String = "",
        body: String = "",
        headers: String = "",
        queryParams: String = "",
        urlPath: String = ""
    ) {
        // trimEnd removes the trailing spaces left by empty extras, so reportError("boom", "T")
        // logs "T: boom". Empty extras in the middle still leave double spaces.
        Log.e("CrackleSdk", "$tag: $message $details $errorCode $urlPath $queryParams $headers $body".trimEnd())
    }

    fun report(message: String, tag: String) = reportError(message, tag)

    fun logException(message: String, tag: String) = reportError(message, tag)

    fun initialize(context: Context) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = fetchAppIdAdUnitsMap(context.applicationContext, AdCacheManager.defaultKey)
                val data = response.data
                // A null or empty payload counts as a failure and is logged with the response's
                // error text, or with an empty message.
                if (data.isNullOrEmpty()) {
                    reportError(response.error ?: "", "GET_AD_UNITS_EXCEPTION")
                } else {
                    val appContext = context.applicationContext
                    FirebaseAppSettingsLoader.saveAndInitNewSsps(appContext, SdkPreferenceStore(appContext), data)
                }
            } catch (t: Throwable) {
                reportError(t.stackTraceToString(), "GET_AD_UNITS_EXCEPTION")
            }
        }
    }

    /**
     * Passes the raw continuation to AdUnitsApi. The callee must either return the result at once
     * or return the suspended marker and resume later. Resumption is not dispatched, so the code
     * after it runs on whichever thread resumes.
     */
    private suspend fun fetchAppIdAdUnitsMap(context: Context, country: String): DataState<String> =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            AdUnitsApi.fetchAppIdAdUnitsMap(context, country, continuation)
        }
}

class ErrorReporter {
    val viewFlags: MutableMap<Any, Boolean> = java.util.Collections.synchronizedMap(mutableMapOf())

    companion object {
        fun reportError(message: String, tag: String) = ErrorReporter2.reportError(message, tag)

        fun initialize(context: Context) = ErrorReporter2.initialize(context)
    }
}

fun reportError(message: String, tag: String) = ErrorReporter2.reportError(message, tag)

/**
 * This extension and the top-level reportError would both compile to a static reportError(String,
 * String) in the same class, so this one gets a different JVM name.
 */
@JvmName("reportErrorWithTag")
fun String.reportError(tag: String) = ErrorReporter2.reportError(this, tag)

object AdErrors {
    val noFill = AdsError(3, "No Fill")
    val internalError = AdsError(-1, "Internal Error")
    val frequencyCappingReached = AdsError(4, "Frequency Capping Reached")
}

object AdsErrorFactory {
    val noFill get() = AdErrors.noFill

    fun getFrequencyCappingReached() = AdErrors.frequencyCappingReached
}
