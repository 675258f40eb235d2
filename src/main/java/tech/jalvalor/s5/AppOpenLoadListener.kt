/*
 * Turns the splash SDK's load callbacks for one app open request into events on the caller's
 * listener. On failure it clears the shared app open flag and reports the SDK's code and message.
 * On success it caches the splash handler under the cache key with a bid built from the CPM, then
 * reports revenue and the load.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenLoadListener(
    private val cpm: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val handler: MBSplashHandler,
    private val height: Int,
    private val cacheKey: String,
    private val onRevenue: (revenue: Double) -> Unit,
    private val listener: CrackleAdListener,
) : MBSplashLoadListener {
    override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {}

    override fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int) {
        // The flag is cleared before the listener runs, so a retry started from the failure
        // callback is not blocked.
        Constants.isAppOpenAdCalled.set(false)
        listener.onAdFailedToLoad(AdsError(code, message ?: ""))
    }

    override fun onLoadSuccessed(ids: MBridgeIds?, code: Int) {
        val adBid = CrackleAd(cpm, 0, 0)// Pass bid details here

        AdManager.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat.AppOpen,
            handler,
            if (height > 0) height else 230,
            cacheKey,
            adBid,
            ""
        )
        // Revenue is one thousandth of the CPM, e.g. 2.5 gives 0.0025.
        onRevenue(cpm / 1000)
        listener.onAdLoaded(cpm)
    }
}
