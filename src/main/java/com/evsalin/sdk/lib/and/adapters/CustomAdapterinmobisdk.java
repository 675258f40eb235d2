/*
 * Adapts a third-party SDK's banner and interstitial APIs to the mediation base class. loadAd
 * checks that four SDK classes load and then routes by ad type; both paths initialize the SDK with
 * adapter key 0 as the app id. Banners are sized by getOptimalSlotSize, which picks the largest
 * unit that fits the screen, and getLayoutParams turns that unit's dp size into pixels. Two inner
 * listener classes turn SDK callbacks into the base class's ready, failed, clicked and completed
 * events, and showinterstitial displays a loaded interstitial and reports an impression.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class CustomAdapterinmobisdk extends CustomAdapterImpl {
	private IMBanner bannerAdView;
	private IMInterstitial interstitial;
	
	/**
	 * Shadows the base class field of the same name; loadAd copies the base value into it, and
	 * getLayoutParams reads it, so loadAd must have run first.
	 */
	private Context mContext =null;
	private String APP_ID = "";

	private AdBannerListener adBannerListener;
	private AdInterstitialListener adInterstitialListener;
	
	
	public CustomAdapterinmobisdk(Context context) {
		super(context);
	}

	@Override
	public void loadAd(Handler loadingCompletedHandler, EvsalinView madView,
			EvsalinAd mAdShown, String sAdIdentifier) {
		super.loadAd(loadingCompletedHandler, madView, mAdShown, sAdIdentifier);
		
		// If any one of the four classes is missing, the whole adapter is marked unsupported, even
		// if only the other ad type needed it.
		try{
			Class.forName("com.inmobi.monetization.IMBanner");
			Class.forName("com.inmobi.monetization.IMInterstitial");
			
			Class.forName("com.inmobi.monetization.IMBannerListener");
			Class.forName("com.inmobi.monetization.IMInterstitialListener");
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
		try {
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Load Banner");		
			APP_ID = mAdCurrent.getAdapterKey(0);
			
			InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG); 
            InMobi.initialize(context, APP_ID); 
            
           
            // Created in code, so no XML attribute set is passed.
            bannerAdView = new IMBanner(context, null);
            
		    bannerAdView.setAppId(APP_ID);
		    
		    // The context must be an Activity; a ClassCastException falls to the catch below and
		    // fails the load.
		    int imSlot = getOptimalSlotSize((Activity)context);
		    
		    bannerAdView.setAdSize(imSlot);
		    // The layout size and the requested ad size both come from the same imSlot, so they
		    // always agree.
		    bannerAdView.setLayoutParams(getLayoutParams(imSlot));
		    adBannerListener = new AdBannerListener();
		    bannerAdView.setIMBannerListener(adBannerListener);
		    bannerAdView.loadBanner();     

		}
		catch(Exception e){
			e.printStackTrace();
			adEventLoadFailed();
		}
	}
	
	
	// Picks the largest banner unit that fits on the screen
	private Integer getOptimalSlotSize(Activity ctxt){
		// Fallback unit, returned when the display metrics cannot be read or no larger unit fits.
		Integer iSlotSize=IMBanner.INMOBI_AD_UNIT_320X50; 
		try{
		WindowManager windowManager = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        
     
        double density = outMetrics.density;

        double dWidth = outMetrics.widthPixels;
        double dHeight = outMetrics.heightPixels;
    
        // Rows are {unit constant, width in dp, height in dp}, ordered largest first so the first
        // row that fits wins.
        int[][] maparray = {
        		{IMBanner.INMOBI_AD_UNIT_728X90,728,90},
        	
				{IMBanner.INMOBI_AD_UNIT_468X60,468,60},
				
				{IMBanner.INMOBI_AD_UNIT_320X50,320,50}
				};

        for (int i=0;i<maparray.length;i++){
        	
        	// Sizes in dp are scaled by density to compare with pixel dimensions: at density 2.0
        	// on a 1080x1920 screen, 728*2=1456 exceeds 1080, but 468*2=936 and 60*2=120 fit, so
        	// the 468x60 unit is returned; if no row fits, the 320x50 default is used.
        	if(((maparray[i][1]*density)<=dWidth)&&((maparray[i][2]*density)<=dHeight)){
				return maparray[i][0];
			}
        }

		}catch(Exception ex){
			
		}

        
        return iSlotSize;	
	}
	
	

	 private void loadInterstitial(Context context, EvsalinAd mAdCurrent) {

		   try {
			   EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Load Interstitial");

			   APP_ID = mAdCurrent.getAdapterKey(0);
			   InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG); 
	           InMobi.initialize(context, APP_ID); 
	              
			   // The context must be an Activity; a failed cast is caught and reported as a failed
			   // load.
			   interstitial = new IMInterstitial((Activity)context,APP_ID);
			   adInterstitialListener = new AdInterstitialListener();		
			   
		       interstitial.setIMInterstitialListener(adInterstitialListener);
		       interstitial.loadInterstitial();     
		           
		} catch (Exception e) {
		   	adEventLoadFailed();
			}	 
	 }
	 
	
	
	class AdBannerListener implements IMBannerListener{

		@Override
		public void onBannerInteraction(IMBanner banner,
				Map<String, String> params) {
		}

		@Override
		public void onBannerRequestFailed(IMBanner banner, IMErrorCode eCode) 
		{
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event load failed :: "+eCode);
			adEventLoadFailed();
		}

		@Override
		public void onBannerRequestSucceeded(IMBanner banner) 
		{
			EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Banner ready");
			adEventReady(banner);
		}

		@Override
		public void onShowBannerScreen(IMBanner arg0) {
		}

		@Override
		public void onDismissBannerScreen(IMBanner arg0) {
		}

		@Override
		public void onLeaveApplication(IMBanner arg0) {
		}
	}
	
	
	class AdInterstitialListener implements IMInterstitialListener{

		  @Override
		  public void onDismissInterstitialScreen(IMInterstitial arg0) 
		  {
			  // Dismissing the full-screen interstitial ends the ad cycle.
			  adEventCompleted();
		  }

		  @Override
		  public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode eCode) 
		  {
			  EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Interstitial Failed :: "+eCode);
			  adEventLoadFailed();			
		  }

		  @Override
		  public void onInterstitialInteraction(IMInterstitial arg0,Map<String, String> params) 
		  {
				EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Interstitial Clicked "+arg0);

			  adEventClicked();
		  }

		  @Override
		  public void onInterstitialLoaded(IMInterstitial arg0) 
		  {
			  EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event Interstitial Ready "+arg0);
			  // No view is passed; the interstitial is displayed later through show().
			  adEventReady(null);
		  }

		  @Override
		  public void onLeaveApplication(IMInterstitial arg0) 
		  {
			
		  }

		  @Override
		  public void onShowInterstitialScreen(IMInterstitial arg0) 
		  {
			 
		  }

	  }
	
	/**
	 * Unknown slot values fall into the default branch and are sized as 320x50.
	 */
	private LinearLayout.LayoutParams getLayoutParams(int slot) {
	    try{
	    	String[] adFormatSplit;
	    	int adHeight = 0;
	    	int adWidth = 0;
	    	switch(slot){
	    	case IMBanner.INMOBI_AD_UNIT_728X90:
	    		adFormatSplit = "{728,90}".replace("{", "").replace("}", "").split(",", 2);
	    		break;
	    	case IMBanner.INMOBI_AD_UNIT_468X60:
	    		 adFormatSplit = "{468,60}".replace("{", "").replace("}", "").split(",", 2);
	    		break;
	    	case IMBanner.INMOBI_AD_UNIT_320X50:
	    		 adFormatSplit = "{320,50}".replace("{", "").replace("}", "").split(",", 2);	    		
	    		break;
	    	default:
	    		 adFormatSplit = "{320,50}".replace("{", "").replace("}", "").split(",", 2);	    		
	    		break;
	    		
	    	}
	    	
	    	
	    	final float scale = mContext.getResources().getDisplayMetrics().density;


	    	// Adding 0.5 before the int cast rounds to the nearest pixel: 468 at density 2.0 gives
	    	// 936.5, which truncates to 936, and 60 gives 120.
	    	adWidth = (int) (Integer.parseInt(adFormatSplit[0]) * scale + 0.5f);
	    	
	    	adHeight = (int) (Integer.parseInt(adFormatSplit[1]) * scale + 0.5f);
	    	
	    	return new LinearLayout.LayoutParams(adWidth,adHeight);

	    }
	    catch(Exception ex){
	    	// On any failure, the load is reported failed and zero-size params are still returned,
	    	// so the caller never gets null.
	    	adEventLoadFailed();
	    	return new LinearLayout.LayoutParams(0,0);
	    }
	    
	    
	}


	@Override
	public boolean showinterstitial(){
		 boolean bResult=false;
		 try
	        {
			 // Requires a loaded interstitial; the impression is reported as soon as show()
			 // returns, and a thrown exception leaves the result false.
			 if(getAd().getAdType() == 2 && interstitial!=null){
			    EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Inmobi Event ShowInter"+interstitial);		
			    interstitial.show();
			    adEventImpression();
			    bResult=true;
		    }
	        }
	        catch(Exception e){
	        }
		 return bResult;				
	 }

	
}
