/*
 * Relays events from a full-screen interstitial to the caller's CrackleAdListener. Close and show
 * failure both reset Constants.isInterstitialAdCalled and clear the handler's video cache before
 * the caller is told. Success runs onShown and then onAdDisplayed. The campaign, resource,
 * end-card, video-complete and reward callbacks do nothing.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

 /**
  * handler is typed Any and is cast to MBNewInterstitialHandler on close and on failure. A handler
  * of another type throws ClassCastException there, before the caller is notified.
  */
 class InterstitialAdShowListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any
) : NewInterstitialListener {

    override fun onAdClicked(ids: MBridgeIds) { listener.onAdClicked() }

    override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo?) {
        Constants.isInterstitialAdCalled.set(false)
        (handler as MBNewInterstitialHandler).clearVideoCache()
        listener.onAdDismissed()
    }

    override fun onShowFail(ids: MBridgeIds, message: String?) {
        Constants.isInterstitialAdCalled.set(false)
        (handler as MBNewInterstitialHandler).clearVideoCache()
        // A null message is passed on as an empty string with code 0, then logged afterwards.
        listener.onAdFailedToShow(AdsError(0, message ?: ""))
        AdManager.logSspException("onShowFailInterstitial=${message}", "ssp=s12&core=1.1.6&av=1.1.6.0")
    }

    override fun onAdShow(ids: MBridgeIds) {
        onShown()
        listener.onAdDisplayed()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}
}
