/*
 * Starts one Mintegral banner load in a coroutine. The id is split into two parts that configure
 * an MBBannerView, and BannerLoadListener, given the caller's listener, is attached before load().
 * Only failures found before load() returns are reported here. On success or failure, but not on
 * cancellation, the function then pauses 50 ms and calls updateMintegralKey with
 * Constants.publisherMintegralKey.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBannerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal suspend fun runBannerLoad(
    baseKey: String,
    adUnitId: String,
    context: Context,
    adapter: MintegralSsp,
    adFormat: AdFormat,
    price: Double,
    listener: CrackleAdViewAdListener,
    cacheSeconds: Int,
    cacheSource: String,
    onPrice: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    var failed = false
    try {
        // The key is held in a mutable reference that is handed to BannerLoadListener, so any
        // assignment to its element is seen through this same holder.
        val key = kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = baseKey }
        // Example: "a~b" gives two parts and proceeds, while "a" or "a~b~c" is logged with the id
        // and price and counted as a failure.
        val parts = adUnitId.split("~")
        if (parts.size != 2) {
            AdManager.logSspException("adUnitIdBanner=$adUnitId&c=$price", "ssp=s12&core=1.1.6&av=1.1.6.0")
            failed = true
        } else {
            val banner = MBBannerView(context)
            val size = adapter.bannerSizeOf(adFormat)
            banner.setRefreshTime(0)
            banner.init(size, parts[0], parts[1])
            banner.setBannerAdListener(
                BannerLoadListener(banner, listener, key, context, price, size, adapter, adFormat, cacheSeconds, cacheSource, onPrice, onImpression)
            )
            banner.load()
            delay(50)
            updateMintegralKey(context, Constants.publisherMintegralKey)
        }
    } catch (error: Throwable) {
        // Cancellation is rethrown so that a cancelled coroutine stops instead of being logged and
        // reported to the listener as a failed load.
        if (error is CancellationException) throw error
        AdManager.logSspException(error.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
        failed = true
    }
    // A malformed id and any thrown error other than cancellation both end here, so the listener gets one failure report,
    // followed by the same pause and key update as success.
    if (failed) {
        listener.onAdFailedToLoad(adapter.internalErrorMsg)
        delay(50)
        updateMintegralKey(context, Constants.publisherMintegralKey)
    }
}
