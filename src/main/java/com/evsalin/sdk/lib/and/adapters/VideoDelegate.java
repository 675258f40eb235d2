/*
 * Forwards video campaign callbacks from the ad SDK to up to two adapters held in static fields,
 * one for plain video and one for incentive video. Download completion, download failure, display
 * and close go to each adapter that is set, the incentive adapter first. Only the incentive
 * adapter receives rewards. The fields must be assigned before callbacks arrive, and when both are
 * set, both receive the same event.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;
import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;

public class VideoDelegate implements VideoCampaignDelegate {
	/**
	 * Static, so every VideoDelegate instance reports to the same pair of adapters; null means
	 * that slot is not listening.
	 */
	public static CustomAdapterpokktv pokktVideoInstance = null;
	public static CustomAdapterpokktvi pokktIncentiveVideoInstance = null;
	
	public VideoDelegate() {
	}

	//VideoCampaignDelegate methods
	@Override
	public void onDownloadCompleted(float downloadValue) {
		// The callback does not say which ad finished downloading, so both adapters are marked
		// ready when both are set.
		if(pokktIncentiveVideoInstance != null ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi Ad Ready");
			pokktIncentiveVideoInstance.adEventReady(null);
		}
		if(pokktVideoInstance != null ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv Ad Ready");
			pokktVideoInstance.adEventReady(null);
		}
	}
	@Override
	public void onDownloadFailed(String errorMessage) {
		if(pokktIncentiveVideoInstance != null ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi AdLoadFailed "+errorMessage);
			pokktIncentiveVideoInstance.adEventLoadFailed();
		}
		if(pokktVideoInstance != null){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv AdLoadFailed "+errorMessage);
			pokktVideoInstance.adEventLoadFailed();
		}
	}
	@Override
	public void onVideoClosed(boolean backPressed) {
		
		// backPressed is ignored, so a close counts as completion whether the video ended normally
		// or the back button ended it.
		if(pokktIncentiveVideoInstance != null ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi AdEvent Completed");
			pokktIncentiveVideoInstance.adEventCompleted();
		}
		if(pokktVideoInstance != null){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv AdEvent Completed");
			pokktVideoInstance.adEventCompleted();
		}
	}
	@Override
	public void onVideoCompleted() {
	}
	@Override
	public void onVideoDisplayed() {
		
		if(pokktIncentiveVideoInstance != null ){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi AdEvent Impression");
			pokktIncentiveVideoInstance.adEventImpression();
		}
		if(pokktVideoInstance != null){
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv AdEvent Impression");
			pokktVideoInstance.adEventImpression();
		}
		
	}
	@Override
	public void onVideoGratified(VideoResponse response) {
		
		// Rewards flow only when the coin status equals "1", ignoring case; any other status
		// grants nothing. The response is dereferenced here, so a null response throws.
		if(pokktIncentiveVideoInstance != null && "1".equalsIgnoreCase(response.getCoinStatus())){
			// Stays 0 if parsing fails, and a reward of 0 points is still sent below.
			int coinBalance = 0;
		try
			{
				EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi Event points earned response  :: "+response.getCoins());

				// coins arrive as a decimal string; the reward uses the truncated integer part
				float value = Float.parseFloat(response.getCoins());
				// For example, "12.75" becomes 12, and a value beyond int range becomes
				// Integer.MAX_VALUE under Java's float-to-int cast.
				coinBalance = (int)value;
			
				}catch (Exception e) {
					// This catches both the NumberFormatException from a non-numeric string and
					// the NullPointerException from a null coin string.
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi Event points earned ::: "+e);
					e.printStackTrace();
				}
				if(!"".equalsIgnoreCase(response.getTransactionId())){
					pokktIncentiveVideoInstance.adEventRewardSuccess(new EvsalinReward("Pokkt Points",coinBalance, true, "Pokkt Reward Success"));
					}
				else{
					pokktIncentiveVideoInstance.adEventRewardSuccess(new EvsalinReward("Pokkt Points",coinBalance, true, "Pokkt Reward Success"));
					}
		// Logs the amount actually granted, which can be 0 after a parse failure.
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi Event points earned :: "+coinBalance);
	}
	}
	@Override
	public void onVideoSkipped() {
	}
}
