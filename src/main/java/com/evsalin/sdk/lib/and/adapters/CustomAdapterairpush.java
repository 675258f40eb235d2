/*
 * Bridges the mediation base class's load, show and event calls to a third-party ad SDK, handling
 * banners (ad type 1) and interstitials (ad type 2). loadAd first checks that the SDK's listener
 * class is on the classpath and marks the adapter unsupported if it is not; otherwise it
 * dispatches on the ad type. Both load paths set the SDK's static AdConfig (app id, API key,
 * listener, caching, placement) before creating the banner view or the interstitial object, so the
 * most recent load decides those shared settings. SDK callbacks become adEventReady,
 * adEventLoadFailed, adEventClicked and adEventCompleted, and showinterstitial later plays the
 * cached interstitial.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.dlvcpnerc.wqabqehlk125724.AdConfig;
import com.dlvcpnerc.wqabqehlk125724.AdListener;
import com.dlvcpnerc.wqabqehlk125724.AdView;
import com.dlvcpnerc.wqabqehlk125724.Main;

/**
 * Note: the adapter needs to implement the appropriate callbacks
 * interface(s) for the ad network
 */
public class CustomAdapterairpush extends CustomAdapterImpl implements AdListener{

	/**
	 * Copied from the base context in loadAd; showinterstitial will not show while it is still
	 * null.
	 */
	private Context context;
	/**
	 * Created only by loadInterstitial; showinterstitial refuses to show while it is null.
	 */
	private Main interstitalAd;
	/**
	 * Banner view created by loadBanner and handed to adEventReady once the SDK reports it cached.
	 */
	private AdView adView;

    /**
     * Overwritten from adapter keys 0 and 1 on every load, so these hold the values of the most
     * recent load.
     */
    private String API_KEY="" ;
    private String APPID = "";
	
	public CustomAdapterairpush(Context context) {
		super(context);
		this.interstitalAd = null;
		this.adView = null;
		
		this.API_KEY="";
	    this.APPID = "";
	    
	}

	// The gateway needs to provide the necessary information to initialize
	// and display the ad
	@Override
	public void loadAd(Handler loadingCompletedHandler, EvsalinView madView,
			EvsalinAd mAdShown, String sAdIdentifier) {
		super.loadAd(loadingCompletedHandler, madView, mAdShown, sAdIdentifier);
		
		try{
			// When the SDK is not bundled, this lookup throws ClassNotFoundException, and the
			// adapter is reported unsupported with a failed load instead of failing on its first
			// SDK call.
			Class.forName("com.dlvcpnerc.wqabqehlk125724.AdListener");
		  }
		 catch (ClassNotFoundException e)
		{
			super.setSupported(false);
			adEventLoadFailed();
			return;
		}
		
		super.setSupported(true);
		
		this.context = mContext;
		
		// Type 1 is a banner and type 2 an interstitial; any other value fails the load
		// immediately.
		if (mAdShown.getAdType() == 1) {
			loadBanner(mContext, mAdShown);
		} else if (mAdShown.getAdType() == 2) {
			loadInterstitial(mContext, mAdShown);
		} else {
			adEventLoadFailed();
		}
	}

	private void loadBanner(Context context, EvsalinAd mAdCurrent) {
		try {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush load Banner");
			this.API_KEY=mAdCurrent.getAdapterKey(0);
			this.APPID = mAdCurrent.getAdapterKey(1);
			int iAppId = 0;
			
			try {
				// Adapter key 1 must be a decimal integer; an empty or non-numeric value such as
				// "abc" throws here, and the load fails before any SDK setting is changed.
				iAppId = Integer.parseInt(this.APPID);
			} catch (Exception ex) {
				ex.printStackTrace();
				adEventLoadFailed();
				return;
			}
			
	    	// These setters are static, so every instance shares them; the listener registered
	    	// here is this adapter's own AdListener, separate from the per-view listener below.
	    	AdConfig.setAppId(iAppId);
		    AdConfig.setApiKey(this.API_KEY);		    
			AdConfig.setAdListener(this);
			AdConfig.setCachingEnabled(true);
			AdConfig.setPlacementId(0); 				
			// The base context must be an Activity; otherwise the ClassCastException reaches the
			// outer catch and fails the load.
			adView = new AdView((Activity)context); 
			adView.setBannerType("inappad");				
			adView.setBannerAnimation("fade"); 
			adView.showMRinInApp(false);
			
			// Per-view listener: readiness is signaled from onAdCached, not onAdLoadedListener,
			// and it passes the banner view itself to the mediation layer.
			adView.setNewAdListener(new AdListener(){

				@Override
				public void onIntegrationError(String arg0) {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush Integration Error :: "+arg0);
					adEventLoadFailed();
				}

				@Override
				public void onCloseListener() {
				}

				@Override
				public void onAdShowing() {
				}

				@Override
				public void onAdLoadingListener() {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdLoadingListener ");
				}

				@Override
				public void onAdLoadedListener() {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdLoadedListener ");
				}

				@Override
				public void onAdExpandedListner() {
				}

				@Override
				public void onAdError(String arg0) {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdError :: "+arg0);
					adEventLoadFailed();					
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdClickedListener() {
					adEventClicked();
				}

				@Override
				public void onAdCached(AdConfig.AdType arg0) {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdCached ");
					adEventReady(adView);
				}

				@Override
				public void noAdListener() {
					EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush noAdListener ");
					adEventLoadFailed();
				}
        			});
			   // Returns without a result; success or failure arrives later through the listener
			   // callbacks above.
			   adView.loadAd();
       }catch(Exception e){
    	   adEventLoadFailed();
       }
	}
		 
	 
	 private void loadInterstitial(Context context, EvsalinAd mAdCurrent) {

			try {
				EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush load Inter");
				this.API_KEY=mAdCurrent.getAdapterKey(0);
				this.APPID = mAdCurrent.getAdapterKey(1);
				int iAppId = 0;
				
				try {
					iAppId = Integer.parseInt(this.APPID);
				} catch (Exception ex) {
					ex.printStackTrace();
					adEventLoadFailed();
					return;
				}
				
			     AdConfig.setAppId(iAppId);
			     AdConfig.setApiKey(this.API_KEY);
			     AdConfig.setAdListener(this); 
			     // Unlike the banner path, caching is turned off here, and readiness comes through
			     // this class's own onAdCached.
			     AdConfig.setCachingEnabled(false); 
			     AdConfig.setPlacementId(0);
			     interstitalAd = new Main((Activity)context);
			     interstitalAd.startInterstitialAd(AdConfig.AdType.interstitial);
	        }
	        catch(Exception e){
	     	   adEventLoadFailed();
	        }
		
		}
	 
	 	@Override
		 public boolean showinterstitial(){
			 boolean bResult=false;
			 try
		        {
				 	// Only interstitial-type ads can be shown; the impression is reported right
				 	// after showCachedAd returns, and any exception leaves the result false.
				 	if(getAd().getAdType() == 2){

				 		if(context != null && interstitalAd !=null)
				 		{
				 			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush showinterstitial ");
				 			interstitalAd.showCachedAd(AdConfig.AdType.interstitial);
				 			adEventImpression();
					 		bResult=true;
				 		}
				 	}
		        }
		        catch(Exception e){
		        }
			 return bResult;	
		 }

		@Override
		public void onAdError(String arg0) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdError :: "+arg0);
			adEventLoadFailed();
		}

		@Override
		public void noAdListener() {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush noAdListener ");
			adEventLoadFailed();
			
		}

		@Override
		public void onAdCached(AdConfig.AdType arg0) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdCached :: "+arg0);
			// No view is passed, since the interstitial is displayed through showCachedAd rather
			// than placed into a view.
			adEventReady(null);
		}

		@Override
		public void onAdClickedListener() {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdClickedListener");
			adEventClicked();
		}

		@Override
		public void onAdClosed() {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onAdClosed ");
			// Closing the interstitial ends the ad cycle, which is reported as completed.
			adEventCompleted();
		}

		@Override
		public void onAdExpandedListner() {
		}

		@Override
		public void onAdLoadedListener() {
		}

		@Override
		public void onAdLoadingListener() {		
		}

		@Override
		public void onAdShowing() {
		}

		@Override
		public void onCloseListener() {
		}

		@Override
		public void onIntegrationError(String arg0) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Airpush onIntegrationError :: "+arg0);
			adEventLoadFailed();
		}

}
