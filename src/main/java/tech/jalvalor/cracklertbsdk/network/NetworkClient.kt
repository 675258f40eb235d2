/*
 * Blocking HTTP run on the IO dispatcher, with 10-second connect and read timeouts.
 */
package tech.jalvalor.cracklertbsdk.network

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkClient {
    private const val TIMEOUT_MS = 10000

    /** GET [url], or POST [body] as JSON when it is given; the body of a 2xx answer, else null. */
    suspend fun fetch(url: String, body: String? = null): String? = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            if (body != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // The request becomes a POST when there is a body, and the JSON is written before
                // responseCode is read.
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            // Non-2xx statuses give null rather than an exception, while connection failures and
            // timeouts still throw IOException.
            if (conn.responseCode !in 200..299) null
            else conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // disconnect in finally releases the connection even when reading throws.
            conn.disconnect()
        }
    }
}
