/*
 * Sends a tracker URL through pingWithRetry on the IO dispatcher, skipping null or empty URLs and
 * discarding any thrown error.
 */
package tech.jalvalor.cracklertbsdk.vast


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tech.jalvalor.cracklertbsdk.trackers.pingWithRetry

suspend fun fetchTracker(url: String?) {
    try {
        if (!url.isNullOrEmpty()) {

            withContext(Dispatchers.IO) {
                pingWithRetry(url, 2)

            }
        }
    } catch (e: Throwable) {
    }
}
