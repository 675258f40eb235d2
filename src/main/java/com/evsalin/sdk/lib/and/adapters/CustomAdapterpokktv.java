/*
 * Serves a third-party video as the interstitial ad type, while banner loads always fail.
 * loadInterstitial registers this adapter in the static VideoDelegate.pokktVideoInstance field and
 * builds a new PokktConfig from adapter keys 0 and 1, with skipping enabled, a default skip time
 * of 10 and the back button disabled. It then initializes the SDK and either reports ready at
 * once, when a video is already available, or starts caching one. showinterstitial plays the video
 * non-incentivised, and onAdmDestroy clears the static reference.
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

public class CustomAdapterpokktv extends CustomAdapterImpl {

	private Context mContext =null;
	/**
	 * Stays null until loadInterstitial runs, and while null it keeps showinterstitial from
	 * playing.
	 */
	PokktConfig pokktConfig=null;
	
	public CustomAdapterpokktv(Context context) {
		super(context);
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
		
		this.mContext = super.mContext;
		
		if (mAdShown.getAdType() == 1) {
			loadBanner(mContext, mAdShown);
		} else if (mAdShown.getAdType() == 2) {
			loadInterstitial(mContext, mAdShown);
		}else{
			adEventLoadFailed();
		}
	}


	private void loadBanner(Context context, EvsalinAd mAdCurrent) {
		adEventLoadFailed();					
	}
	
	private void loadInterstitial(Context context, EvsalinAd mAdCurrent) {
		try {
			pokktConfig = new PokktConfig();
			// A static field, so only the most recently loaded instance receives video callbacks
			// until onAdmDestroy clears it.
			VideoDelegate.pokktVideoInstance = this;
			PokktManager.setVideoCampaignDelegate(new VideoDelegate());

			pokktConfig.setSecurityKey(mAdCurrent.getAdapterKey(0));
			pokktConfig.setApplicationId(mAdCurrent.getAdapterKey(1));
			pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_ALL);
			pokktConfig.setAutoCacheVideo(false);
			pokktConfig.setDefaultSkipTime(10);
			pokktConfig.setSkipEnabled(true);
			pokktConfig.setBackButtonDisabled(true);
			pokktConfig.setThirdPartyUserId("123456");
			

			PokktManager.initPokkt(context, pokktConfig);
			
			// When a video is already available, ready is reported here synchronously; otherwise
			// caching is started and no event is raised in this method.
			if (!PokktManager.isVideoAvailable()) {
				PokktManager.cacheVideoCampaign(context, pokktConfig);
			} else {
			    adEventReady(null);
			}
		} catch (Exception e) {
			// Exceptions are logged and reported as a failed load.
			e.printStackTrace();
			adEventLoadFailed();
		}
		
		// Runs after the try block, so it logs even when the load failed.
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv incentive Event LoadInter");

	}
	
	@Override
	public boolean showinterstitial(){
		 boolean bResult = false;
		 EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktv incentive Event ShowInter");
		 
		 if(getAd().getAdType() == 2 && pokktConfig!=null && mContext!=null){
			 // Cleared just before each play, so playback is non-incentivised whatever the config
			 // held before.
			 pokktConfig.setIncentivised(false);
			 PokktManager.playVideoCampaign(mContext, pokktConfig);
			 bResult=true;
		 }
		 return bResult;				
	 }
	
    @Override
    public void onAdmDestroy() {
		VideoDelegate.pokktVideoInstance = null;
		super.onAdmDestroy();
    }

    @Override
    public void onAdmPause() {
    	super.onAdmPause();
    }

    @Override
    public void onAdmResume() {
    	super.onAdmResume();	
    }

}
