/*
 * Runs HTTP requests off the main thread. The suspend request switches to the IO dispatcher, runs
 * an HttpRequestTask there and returns its DataState<String>. A static overload lets callers
 * without coroutines pass their own Continuation.
 */
package tech.jalvalor.core_sdk.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataState<T>(val data: T?, val error: String? = null)

object ApiClient {
    suspend fun request(
        url: String,
        method: String,
        headers: Map<String, String>?,
        queryParams: Map<String, String>?,
        body: Any? = null
    ): DataState<String> = withContext(Dispatchers.IO) {
        HttpRequestTask(url, method, queryParams, headers, body)()
    }

    @JvmStatic
    fun request(
        client: ApiClient,
        url: String,
        method: String,
        headers: Map<String, String>?,
        queryParams: Map<String, String>?,
        body: Any?,
        continuation: Continuation<DataState<String>>,
        mask: Int
    ): Any? {
        val call: suspend () -> DataState<String> = { client.request(url, method, headers, queryParams, body) }
        // Returns the DataState at once if the request completes without suspending; otherwise it
        // returns COROUTINE_SUSPENDED, and the continuation is resumed later with the result.
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }
}
