/*
 * Handles load results from a splash ad handler for app-open ads. On success it caches the handler
 * and adObject in AdManager under the app-open format, then reports the price to onPrice and to
 * the listener. On failure it clears the shared Constants.isAppOpenAdCalled flag and forwards the
 * error.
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

class AppOpenSplashLoadListener(
    private val bidPrice: Double,
    private val context: Context,
    private val mintegral: MintegralBiddingSsp,
    private val handler: MBSplashHandler,
    private val adObject: Any?,
    private val timeout: Int,
    private val placement: String,
    private val onPrice: (Double) -> Unit,
    private val listener: CrackleAdListener
) : MBSplashLoadListener {

    override fun onLoadSuccessed(ids: MBridgeIds?, requestType: Int) {
        // A timeout of zero or less falls back to 230. The cached entry is a two-element list with
        // the handler first, then adObject, which may be null.
        AdManager.cacheAd(
            context.applicationContext, mintegral.name, AdFormat.AppOpen, listOf(
                handler, adObject
            ),
            timeout.takeIf { it > 0 } ?: 230, placement, CrackleAd(bidPrice, 0, 0), ""
        )
        // onPrice gets the bid divided by 1000, so 2500.0 becomes 2.5, while the listener gets the
        // undivided value.
        onPrice(bidPrice / 1000)
        listener.onAdLoaded(bidPrice)
    }

    override fun onLoadFailed(ids: MBridgeIds?, message: String?, requestType: Int) {
        // Only the failure path clears this flag; success leaves it as it was.
        Constants.isAppOpenAdCalled.set(false)
        listener.onAdFailedToLoad(AdsError(requestType, message ?: ""))
    }

    override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {
        // no need
    }

}
