/*
 * Forwards banner display events from the Inneractive SDK. The impression-data callback reports
 * revenue. The plain impression callback drops the cached entry under the shared key and then
 * signals the impression. Clicks go to the core listener, and all other events are ignored.
 */
package tech.jalvalor.s6

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerViewEventsListener(
    private val onRevenue: (Double) -> Unit,
    private val cacheKey: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdViewAdListener
) : InneractiveAdViewEventsListenerWithImpressionData {
    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // If the impression data or its pricing is null, 0.0 is reported instead of skipping the
        // callback.
        val revenue = impressionData?.pricing?.value ?: 0.0
        onRevenue(revenue)
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        // The key is read at call time, so any suffix added to the shared ref after this listener
        // was built is included.
        AdManager.removeReturnedCacheAd(cacheKey.element)
        onImpression()
    }

    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    /**
     * Opening an external app, closing the browser, display errors, expanding, collapsing and
     * resizing have no effect here.
     */
    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}

    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}

    override fun onAdEnteredErrorState(
        adSpot: InneractiveAdSpot,
        adDisplayError: InneractiveUnitController.AdDisplayError
    ) {
    }

    override fun onAdExpanded(adSpot: InneractiveAdSpot?) {}

    override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {}

    override fun onAdResized(adSpot: InneractiveAdSpot?) {}
}
