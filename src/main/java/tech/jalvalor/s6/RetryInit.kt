/*
 * Initialises the Fyber SDK with retries. retryInitDelayed waits according to the attempt number,
 * calls InneractiveAdManager.initialize and routes the status to onInitResult. On success
 * onInitResult injects config and signals readiness; on failure it asks the adapter's retryInit
 * for the next attempt with the count raised by one. retryCount is the only state carried from one
 * attempt to the next, and later attempts are passed to FyberVersionReporter.
 */
package tech.jalvalor.s6

import android.content.Context

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener

import kotlinx.coroutines.delay

import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.fyber.FyberVersionReporter

/**
 * Waits for the retry delay (on retries only), then initialises the Fyber SDK.
 */
internal suspend fun retryInitDelayed(
    retryCount: Int,
    context: Context,
    appKey: String,
    adapter: FyberSsp,
    onReady: () -> Unit,
    adUnitId: String,
    retries: Int
) {
    // Attempt 0 runs at once. The delay sits outside the try, so a cancellation while waiting
    // reaches the caller instead of being reported.
    if (retryCount > 0) delay(AdManager.getRetryDelay(retryCount))
    try {
        InneractiveAdManager.initialize(
            context,
            appKey,
            OnFyberMarketplaceInitializedListener { status ->
                onInitResult(adapter, onReady, retryCount, appKey, context, adUnitId, retries, status)
            }
        )
    } catch (t: Throwable) {
        // A thrown error is only reported here, and this path starts no further attempt.
        FyberVersionReporter.reportVersion(StringBuilder("ssp=s6&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, t.stackTraceToString())
    }
}

/**
 * Handles the init status: on failure schedules another attempt; repeated attempts are reported.
 */
internal fun onInitResult(
    adapter: FyberSsp,
    onReady: () -> Unit,
    retryCount: Int,
    appKey: String,
    context: Context,
    adUnitId: String,
    retries: Int,
    status: OnFyberMarketplaceInitializedListener.FyberInitStatus
) {
    if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
        // injectConfig runs before onReady, so the config is in place when the caller continues.
        adapter.injectConfig()
        onReady()
        // Only the third attempt or later is reported; for example, a success at retryCount 2 is
        // sent with ordinal=SUCCESS instead of a number.
        if (retryCount >= 2) {
            FyberVersionReporter.reportVersion(
                StringBuilder("ssp=s6&core=1.1.6&sv="),
                "&av=1.1.6.0",
                AdManager,
                "init:name=${status.name}&ordinal=SUCCESS&appKey=$appKey&retryCount=$retryCount&publisherKey=${FyberSsp.discoveredKey}&publisherAdUnitSize=${FyberSsp.primaryParams.size}"
            )
        }
    } else {
        // retries is only passed along, and this function checks no limit. Example: attempt 0
        // fails, so retryInit gets 1 and nothing is reported; attempt 1 fails, so retryInit gets 2
        // and the failure is reported.
        adapter.retryInit(context, appKey, adUnitId, retries, onReady, retryCount + 1)
        if (retryCount >= 1) {
            FyberVersionReporter.reportVersion(
                StringBuilder("ssp=s6&core=1.1.6&sv="),
                "&av=1.1.6.0",
                AdManager,
                "init:name=${status.name}&ordinal=${status.ordinal}&appKey=$appKey&retryCount=$retryCount&publisherKey=${FyberSsp.discoveredKey}&publisherAdUnitSize=${FyberSsp.primaryParams.size}"
            )
        }
    }
}
