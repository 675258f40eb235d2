/*
 * Receives offerwall callbacks from the ad SDK and forwards them as ad events to the adapter held
 * in the static offerwall field, which must be set before callbacks arrive. While that field is
 * null, callbacks only log or do nothing. An availability check becomes a ready or load-failed
 * event, a positive coin grant becomes a reward event, and closing becomes a completed event.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;

public class OfferwallDelegate implements OfferwallCampaignDelegate {
	/**
	 * Static, so every instance of this delegate reports to the same adapter, the one most
	 * recently assigned.
	 */
	public static CustomAdapterpokkti offerwall = null;
	
	@Override
	public void earnedCoins(int coins) {
		// A grant of zero or fewer coins is dropped, so earning 0 coins sends no reward event.
		if(offerwall != null && coins > 0 ){
			offerwall.adEventRewardSuccess(new EvsalinReward("Pokkt Points", coins, true, "Pokkt Reward Success"));
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event points earned :: "+coins);
		}
	}
	@Override
	public void earnedCoins(int coins, String transaction_id) {
		if(offerwall != null && coins > 0 ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event points earned :: "+coins+"txn id : "+transaction_id);
			// The transaction id is only logged; the reward sent is the same as in the
			// one-argument overload.
			offerwall.adEventRewardSuccess(new EvsalinReward("Pokkt Points", coins, true, "Pokkt Reward Success"));
		}
	}

	@Override
	public void requestFailed(String message) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event requestFailed ::  "+message);
	}
	@Override
	public void onOfferwallCampaignCheck(Context context, boolean campaignsAvailable) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event :: "+campaignsAvailable);
		if(OfferwallDelegate.offerwall != null){
		// Each check yields exactly one event: true gives adEventReady and false gives
		// adEventLoadFailed.
		if(campaignsAvailable){
			OfferwallDelegate.offerwall.adEventReady(null);
		}else{
			OfferwallDelegate.offerwall.adEventLoadFailed();
		}
		}
	}

	@Override
	public void onOfferwallClosed(Context context) {
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall completed");
		if(offerwall != null){
			// Completion is reported on close whether or not any coins were earned.
			OfferwallDelegate.offerwall.adEventCompleted();	
		}
	}

}
