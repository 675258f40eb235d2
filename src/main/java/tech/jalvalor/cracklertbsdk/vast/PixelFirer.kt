/*
 * Sends tracking URLs in the background, each launched in its own coroutine on the IO dispatcher,
 * so callers return before any request completes. The List, ArrayList and impression variants
 * differ only in which fetch helper they call, and fireUrlsWithErrorCode fills the error macro
 * before sending. Throwables raised while substituting or launching are swallowed.
 */
package tech.jalvalor.cracklertbsdk.vast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PixelFirer {

    // Each URL has its $TS macro replaced with the current time before being fired
    fun fireUrls(urls: List<String>) {
        try {
            urls.forEach {
                // The time is read separately for each URL, so URLs in one call can carry
                // different values.
                val url = it.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    fetchTracker(url)
                }
            }
        } catch (_: Throwable) { }
    }

    fun fireUrls(urls: ArrayList<String>) {
        try {
            urls.forEach {
                val url = it.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    fetchTracker2(url)
                }
            }
        } catch (_: Throwable) { }
    }

    fun fireImpressions(imps: List<Impression>) {
        try {
            imps.forEach {
                val url = it.url.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    fetchTracker3(url)
                }
            }
        } catch (_: Throwable) { }
    }

    fun fireUrlsWithErrorCode(urls: List<String>, errorCode: Int) {
        try {
            // Substitution is plain text: code 900 turns "e=[ERRORCODE]" into "e=900", and URLs
            // without the macro pass through unchanged.
            val newUrls = ArrayList<String>()
            urls.forEach {
                newUrls.add(it.replace("[ERRORCODE]", errorCode.toString()))
            }
            // Goes through the List overload, not the ArrayList one
            fireUrls(newUrls as List<String>)
        } catch (_: Throwable) { }
    }
}
