/*
 * Sends one HTTP request through HttpURLConnection and returns the result as a DataState<String>.
 * invoke first calls openConnection, which adds the query parameters to the URL, sets the method,
 * timeouts and headers, and writes the body for POST and PUT. It then calls readResponse, which
 * turns a 2xx body into data and any other status into a reported error. Exceptions from either
 * step are caught in invoke, and the connection is disconnected on every path. The calls block the
 * thread they run on.
 */
package tech.jalvalor.core_sdk.network

import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.io.readText
import kotlin.io.use

import tech.jalvalor.core_sdk.core.BidMatcher
import tech.jalvalor.core_sdk.core.ErrorReporter2

@Suppress("TooGenericExceptionCaught", "SwallowedException")
internal class HttpRequestTask(
    private val url: String,
    private val method: String,
    private val queryParams: Map<String, String>?,
    private val headers: Map<String, String>?,
    private val body: Any?
) {

    /**
     * Success and HTTP-error results come from readResponse. Any thrown exception, including
     * Errors, becomes an error DataState instead of leaving this method.
     */
    suspend operator fun invoke(): DataState<String> {
        // Declared outside try so that finally can reach it. It stays null if openConnection
        // throws before returning.
        var connection: HttpURLConnection? = null
        return try {
            connection = openConnection()
            readResponse(connection)
        } catch (e: Throwable) {
            // The listed network, I/O and two runtime types end in the empty branch and are not
            // reported. Every other type is sent to ErrorReporter2 before the error state is
            // built.
            when (e) {
                is SocketTimeoutException,
                is ConnectException,
                is SocketException,
                is UnknownHostException,
                is SSLHandshakeException,
                is SSLPeerUnverifiedException,
                is SSLException,
                is IOException,
                is AssertionError,
                is ArrayIndexOutOfBoundsException -> {
                    // Ignore
                }

                else -> {
                    ErrorReporter2.reportError(
                        e.stackTraceToString(),
                        "GET_API_CALLING_EXCEPTION",
                        body = body?.toString() ?: "",
                        headers = headers?.toString() ?: "",
                        queryParams = queryParams?.toString() ?: "",
                        urlPath = url
                    )
                }
            }
            // If the exception has no message, the text ends in "null". For example, "Unexpected
            // error occurred: null".
            DataState<String>(null, "Unexpected error occurred: ${e.message}")
        } finally {
            // The safe call skips disconnect when openConnection failed before the assignment.
            connection?.disconnect()
        }
    }

    private fun openConnection(): HttpURLConnection {
        // The result is the full request URL, with queryParams folded in by BidMatcher.
        val finalUrl = BidMatcher.appendQueryParams(url, queryParams)
        val connection = URL(finalUrl).openConnection() as HttpURLConnection
        connection.apply {
            requestMethod = method
            // Both limits are 10000 ms, so connecting and reading may each take up to 10 seconds
            // before a SocketTimeoutException.
            connectTimeout = 10000
            readTimeout = 10000

            headers?.forEach { (key, value) ->
                setRequestProperty(key, value)
            }

            // The comparison is case-sensitive, so a method such as "post" gets no body. A null
            // body is written as an empty string.
            if (method == "POST" || method == "PUT") {
                doOutput = true
                // use closes the writer and the stream, which flushes the body before the response
                // is read.
                outputStream.use { os ->
                    BufferedWriter(OutputStreamWriter(os, Charsets.UTF_8)).use { writer ->
                        writer.write(body?.toString() ?: "")
                    }
                }
            }
        }
        // For POST and PUT, opening the output stream has already connected, so this call has no
        // effect. For other methods it makes the connection.
        connection.connect()
        return connection
    }

    private fun readResponse(connection: HttpURLConnection): DataState<String> {
        // Reading the status sends the request if it is still pending. An IOException thrown here
        // is caught in invoke.
        val responseCode = connection.responseCode
        return when (responseCode) {
            in 200..299 -> {
                // If the stream is null, the body is empty, giving DataState("").
                val response = connection.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
                DataState(response)
            }

            else -> {
                // The value is null when the server sends no error stream. For example, a 404 with
                // body "not found" is reported with errorCode "404" and returns "not found".
                val errorResponse = connection.errorStream?.bufferedReader()?.use { it.readText() }
                // When errorResponse is null, toString() sends the literal "null" as the message.
                ErrorReporter2.reportError(
                    message = errorResponse.toString(),
                    tag = "GET_API_NON_SUCCESS_CALLBACK",
                    errorCode = responseCode.toString(),
                    body = body?.toString() ?: "",
                    headers = headers?.toString() ?: "",
                    queryParams = queryParams?.toString() ?: "",
                    urlPath = url
                )
                // The returned state falls back to "Unknown error" only when there was no error
                // body.
                DataState<String>(null, errorResponse ?: "Unknown error")
            }
        }
    }

}
