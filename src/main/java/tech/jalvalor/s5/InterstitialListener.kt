/*
 * Turns the callbacks of a bid-loaded Mintegral interstitial into CrackleAdListener calls.
 * showInterstitialAdCoroutine builds it with the same handler it shows from. A close or a show
 * failure clears the shared Constants.isInterstitialAdCalled flag and empties that handler's video
 * cache before the outcome is reported.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * handler is typed Any? but is cast to MBBidNewInterstitialHandler on close and show failure, so
 * any other value throws ClassCastException in those two callbacks.
 */
class InterstitialListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any?
) : NewInterstitialListener {
    /**
     * onShown runs before onAdDisplayed, so the caller's own bookkeeping is done before the
     * listener hears of the display.
     */
    override fun onAdShow(ids: MBridgeIds?) {
        onShown()
        listener.onAdDisplayed()
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        // The flag is cleared first, so a later interstitial show request is no longer blocked
        // even if clearVideoCache throws.
        Constants.isInterstitialAdCalled.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        listener.onAdDismissed()
    }

    /**
     * The remaining empty overrides are ignored: only show, close, click and show failure are
     * forwarded.
     */
    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onAdClicked(ids: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {}

    override fun onShowFail(ids: MBridgeIds?, s: String?) {
        Constants.isInterstitialAdCalled.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        // The error code is always 0 here, and a null message becomes an empty string.
        listener.onAdFailedToShow(AdsError(0, s ?: ""))
        AdManager.logSspException(
            "onShowFailInterstitial=$s",
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}
}
