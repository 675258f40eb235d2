/*
 * Serves a third-party offerwall as the interstitial ad type, while banner loads (type 1) always
 * fail. loadInterstitial registers this adapter in the static OfferwallDelegate.offerwall field,
 * builds a PokktConfig from adapter keys 0 (security key) and 1 (application id), initializes the
 * SDK and checks for an available campaign. showinterstitial opens the wall through getCoins.
 * onAdmDestroy clears the static reference, and onAdmResume re-queries pending coins with the
 * saved config.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.enums.PokktIntegrationType;

public class CustomAdapterpokkti extends CustomAdapterImpl {

	private Context mContext =null;
	PokktConfig pokktConfig;
	
	public CustomAdapterpokkti(Context context) {
		super(context);
		// Created eagerly so the config is non-null even before any load; loadInterstitial
		// replaces it with a fully configured one.
		pokktConfig = new PokktConfig();
	}

	@Override
	public void loadAd(Handler loadingCompletedHandler, EvsalinView madView,
			EvsalinAd mAdShown, String sAdIdentifier) {
		super.loadAd(loadingCompletedHandler, madView, mAdShown, sAdIdentifier);
		
		try{
			Class.forName("com.app.pokktsdk.PokktManager");
		  }
		 catch (ClassNotFoundException e)
		{
			super.setSupported(false);
			adEventLoadFailed();
			return;
		}

		super.setSupported(true);
		
		mContext = super.mContext;
		
		if (mAdShown.getAdType() == 1) {
			loadBanner(mContext, mAdShown);
		} else if (mAdShown.getAdType() == 2) {
			loadInterstitial(mContext, mAdShown);
		}else{
			adEventLoadFailed();
		}
	}


	private void loadBanner(Context context, EvsalinAd mAdCurrent) {
		// No banner format is offered, so type-1 loads fail immediately.
		adEventLoadFailed();			

	}
	
	private void loadInterstitial(Context context, EvsalinAd mAdCurrent) {
		
		// A static field, so only the most recently loaded instance receives offerwall callbacks
		// until onAdmDestroy clears it.
		OfferwallDelegate.offerwall = this;
		PokktManager.setOfferwallCampaignDelegate(new OfferwallDelegate());
		
		pokktConfig = new PokktConfig();
		pokktConfig.setSecurityKey(mAdCurrent.getAdapterKey(0));
		pokktConfig.setApplicationId(mAdCurrent.getAdapterKey(1));
		pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_ALL);
		pokktConfig.setAutoCacheVideo(false);
		pokktConfig.setOfferWallAssetValue("");
		pokktConfig.setCloseOnSuccessFlag(false);
		pokktConfig.setThirdPartyUserId("123456");
		
		// Uses the mContext field rather than the context parameter; both hold the same value when
		// called from loadAd.
		PokktManager.initPokkt(mContext, pokktConfig);
		PokktManager.checkCampaignAvailable(mContext, pokktConfig);
		PokktManager.getPendingCoins(context, pokktConfig);
		
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event LoadInter");
	}
	
	@Override
	public boolean showinterstitial(){
		 boolean bResult = false;
		 EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokkt offerwall Event ShowInter");
		 // Requires an interstitial-type ad and a prior loadAd; true only means that getCoins was
		 // called.
		 if(getAd().getAdType() == 2 && mContext!=null && pokktConfig!=null){
			 PokktManager.getCoins(mContext, pokktConfig);
			 bResult = true;
		 }
		 return bResult;				
	 }
	
     @Override
    public void onAdmDestroy() {
		OfferwallDelegate.offerwall = null;
		super.onAdmDestroy();
    }

    @Override
    public void onAdmPause() {
    	super.onAdmPause();
    }

    @Override
    public void onAdmResume() {
    	try
    	{
	    	// mContext stays null until loadAd has run, so resuming before any load skips the coin
	    	// query.
	    	if(mContext!=null){
				PokktManager.getPendingCoins(mContext, pokktConfig);
            }	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	super.onAdmResume();
    }

}
