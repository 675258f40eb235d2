/*
 * Sends one GET to the given URL and discards the response.
 */
package tech.jalvalor.s13

import tech.jalvalor.core_sdk.network.ApiClient

internal suspend fun firePingsTask(url: String) {
    ApiClient.request(url, "GET", null, null, null)
}
