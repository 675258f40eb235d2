/*
 * Sends a GET request to a URL up to maxAttempts times and returns true on the first 200 response.
 * Any other outcome returns false. Each failed attempt is swallowed and followed by a doubling
 * delay. Only coroutine cancellation reaches the caller.
 */
package tech.jalvalor.cracklertbsdk.trackers

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlin.math.pow

suspend fun pingWithRetry(urlString: String, maxAttempts: Int): Boolean {
    // A malformed URL returns false at once, with no attempt made.
    val url = runCatching { URL(urlString) }.getOrElse { return false }
    var attempts = 0
    var lastConnection: HttpURLConnection? = null
    runCatching {
        while (attempts < maxAttempts) {
            runCatching {
                val conn = (url.openConnection() as HttpURLConnection).also { lastConnection = it }
                runCatching {
                    conn.addRequestProperty("Connection", "close")
                    conn.requestMethod = "GET"
                    conn.connect()
                    // Only status 200 counts as success; another code such as 204 falls through to
                    // the delay and the next attempt.
                    if (conn.responseCode == 200) {
                        conn.disconnect()
                        return true
                    }
                }
            }
            lastConnection?.disconnect()
            // Exponential backoff: 1s, 2s, 4s, ...
            delay(1000L * 2.0.pow(attempts).toLong())
            attempts++
        }
    }.onFailure { if (it is CancellationException) throw it }
    lastConnection?.disconnect()
    return false
}
