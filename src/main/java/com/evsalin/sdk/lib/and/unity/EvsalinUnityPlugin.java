/*
 * Keeps per-app-ID ad state for a Unity game and drives Evsalin ad views from calls the game
 * makes. Game calls such as showBannerAd or requestInterstitalAd look up or create a holder in the
 * shared static map, then build or change the view on the Activity's UI thread. The ad library
 * later calls the onAdm methods, which update the holder's ready flag, start a new fetch after
 * failures and forward the event to Unity. The shared instance must exist before addAppIDs runs,
 * because holders are created as inner instances of it. Each banner sits in a FrameLayout inside a
 * full-screen RelativeLayout that is added over the Activity's content.
 */
package com.evsalin.sdk.lib.and.unity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.EvsalinViewCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;
import com.evsalin.sdk.lib.exhandler.ExceptionHandler;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bridges Evsalin view and offers callbacks to Unity. Each app ID has one holder in a static map,
 * and every event is sent to the Unity object "EvsalinAndroidManager" with the app ID as its
 * parameter.
 */
public class EvsalinUnityPlugin implements EvsalinViewCallback, EvsalinOffersCallback{
	/**
	 * Activity used for UI work and as the gate for sending messages to Unity; it is null if Unity
	 * had no current Activity when this was built.
	 */
	public Activity mActivity;
	/**
	 * Shared instance set by mInit or instance(); holders created by mInit and addAppIDs are bound
	 * to it.
	 */
	private static EvsalinUnityPlugin mInstance = null;
	/**
	 * Maps app ID to holder; static, so every method sees the same entries whichever instance it
	 * is called on.
	 */
	private static HashMap<String,EvsalinHelperHolder> hmHolder = new HashMap<String,EvsalinHelperHolder>();
	private static String TAG = "Evsalin";
	/**
	 * Delay passed to setAdDelay before fetching again after an error, no ad, or a completed ad.
	 */
	private static int RETRY_TIMEOUT = 10;
	/**
	 * Creates the shared instance only if none exists: a non-null Activity is stored and
	 * registered with ExceptionHandler, while a null one goes through the no-arg constructor,
	 * which reads UnityPlayer.currentActivity. Then each comma-separated ID gets a fresh holder,
	 * replacing any holder already stored for that ID along with its view reference.
	 */
	public void mInit(Activity _activity,String _levels){
		if ((EvsalinUnityPlugin.mInstance == null)&&(_activity!=null)){
			EvsalinUnityPlugin.mInstance =  new EvsalinUnityPlugin(_activity);
			if (_activity != null)
				ExceptionHandler.register(_activity );
		} else if ((EvsalinUnityPlugin.mInstance == null)&&(_activity==null)){
			EvsalinUnityPlugin.mInstance = new EvsalinUnityPlugin();
		}
		// String.split drops trailing empty pieces, so "a,b," gives two IDs; spaces are kept, so
		// "a, b" registers " b".
		String[] aLevels = _levels.split(",");
		for (int i=0;i<aLevels.length ;i++ )
		{
			// EvsalinHelperHolder is an inner class, so it needs an enclosing instance.
			EvsalinHelperHolder iHelper = EvsalinUnityPlugin.mInstance.new EvsalinHelperHolder();
			iHelper.mAppID = aLevels[i];
			hmHolder.put(aLevels[i], iHelper);
		}
	}
	/**
	 * Registers more IDs the same way as mInit without creating the shared instance, so mInit or
	 * instance() must have run first; an ID already present gets a fresh holder and loses its view
	 * reference.
	 */
	public void addAppIDs(String _levels){

		String[] aLevels = _levels.split(",");
		for (int i=0;i<aLevels.length ;i++ )
		{
			EvsalinHelperHolder iHelper = EvsalinUnityPlugin.mInstance.new EvsalinHelperHolder();
			iHelper.mAppID = aLevels[i];
			hmHolder.put(aLevels[i], iHelper);
		}

	}

	/**
	 * Lazily creates the shared instance through the no-arg constructor, which takes whichever
	 * Activity Unity reports at that moment.
	 */
	public static EvsalinUnityPlugin instance() {
		if (EvsalinUnityPlugin.mInstance == null)
			EvsalinUnityPlugin.mInstance = new EvsalinUnityPlugin(); 
		return EvsalinUnityPlugin.mInstance;
	}
	
	private EvsalinUnityPlugin(Activity _mActivity){
		mActivity= _mActivity;
	}
	
    /**
     * Captures the Activity Unity reports now; a later change of Activity is only picked up
     * through getActivity when this field is null.
     */
    public EvsalinUnityPlugin(){
		mActivity = UnityPlayer.currentActivity;
		ExceptionHandler.register(mActivity);
    }
	
	/**
	 * Prefers the stored Activity and falls back to Unity's current one, so UI work can still be
	 * posted when no Activity was stored.
	 */
	private Activity getActivity(){
		if (mActivity != null)
			return mActivity;
		else 
			return UnityPlayer.currentActivity;
	}
	
	/**
	 * Forwards to Unity only when an Activity was stored; otherwise the event is just logged and
	 * Unity never receives it, even if getActivity could find one.
	 */
	private void UnitySendMessage(String gameObjectName, String methodName, String parameter){ 
		Log.println(Log.DEBUG, "EVSALIN_UNITY", "UnitySendMessage:"+gameObjectName+":"+methodName+":"+parameter);
		if (mActivity != null)
		{
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, parameter);
		} else {
			Log.i(TAG, "Unable to send UnitySendMessage due to mActivity being null: "+
					gameObjectName+", "+methodName+", "+parameter);
		}
	}
	
	/**
	 * Only writes a debug log line; nothing reaches Unity.
	 */
	private void LogMessage(String gameObjectName, String methodName, String parameter){
		Log.println(Log.DEBUG, "EVSALIN_UNITY", "UnitySendMessage:"+gameObjectName+":"+methodName+":"+parameter);
	}
	
    /**
     * Adds an empty holder for an ID, overwriting any existing one, which is why callers check the
     * map first.
     */
    public void createHashEntry(String _mAppID){
    	EvsalinHelperHolder iHelper = new EvsalinHelperHolder();
		iHelper.mAppID = _mAppID;
		hmHolder.put(_mAppID, iHelper);
	}
    
    /**
     * Passes the partner ID to a static setter on EvsalinView, so it is not tied to any app ID.
     */
    public void setPartnerID(String _parterID){
		EvsalinView.vSetParID(_parterID);
    }

    /**
     * If the holder already has both a view and a layout, the banner is just made visible again
     * with fetching resumed through hideBannerAd(id, false), and the position is ignored.
     * Otherwise a banner view of type 0x001 is created, starts fetching, is placed by prepLayout,
     * and its new root is added over the Activity content. Exceptions on the UI thread are only
     * logged.
     */
    public void showBannerAd(final String _setAppID, final int _position){

    	// The holder is created before posting, so the lookup inside the runnable finds it.
    	if (hmHolder.get(_setAppID)==null)
    		createHashEntry(_setAppID);

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try{
					final EvsalinHelperHolder iHelper = hmHolder.get(_setAppID);
					if ((iHelper!=null)&&(iHelper.mEvsalin!=null)&&(iHelper.mAdLayout!=null)){
						hideBannerAd(iHelper.mAppID, false);
						return;
					}
					// A holder with no layout reaches here even if it has a view, and that view
					// reference is replaced with a new one.
					iHelper.mEvsalin = new EvsalinView(getActivity(), iHelper.mAppID, 0x001,EvsalinUnityPlugin.this);
					iHelper.mEvsalin.startfetch();
					// prepLayout also replaces mRootLayout with a new root holding this banner's
					// layout, which the next lines attach and show.
					prepLayout(_position,iHelper);
					iHelper.mAdLayout.addView(iHelper.mEvsalin);
					getActivity().addContentView( mRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					mRootLayout.setVisibility(View.VISIBLE);	    
			
				}catch(Exception e){
					LogMessage("AndroidManager", "showBannerAd:Exception raised :" + e, "");
				}
			}

	});
    }
	/**
	 * With _doHide true the view, its FrameLayout and the enclosing root are set GONE and ad
	 * fetching stops; false reverses all four. If the holder has no view it returns before posting
	 * anything, though an empty holder is still left in the map.
	 */
	public void hideBannerAd(final String _setAppID, final boolean _doHide){
		if (hmHolder.get(_setAppID)==null)createHashEntry(_setAppID);
		final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
		if (temp.mEvsalin == null) return;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println(Log.DEBUG, "EVSALIN_UNITY", "hideBannerAd Called");
				if (_doHide){
					temp.mEvsalin.setVisibility(View.GONE);
					temp.mAdLayout.setVisibility(View.GONE);
					((View) temp.mAdLayout.getParent()).setVisibility(View.GONE);
					temp.mEvsalin.setFetchingAdsEnabled(false);
				} else {
					temp.mEvsalin.setVisibility(View.VISIBLE);
					temp.mAdLayout.setVisibility(View.VISIBLE);
					((View) temp.mAdLayout.getParent()).setVisibility(View.VISIBLE);
					temp.mEvsalin.setFetchingAdsEnabled(true);
				}
				
			}
		});
		
	}
	
	/**
	 * On the UI thread, empties the banner's layout and the root holding it, detaches that root
	 * from the Activity content, destroys the view and clears both references, so a later
	 * showBannerAd builds a new banner. The shared root field is cleared only when it points at
	 * this banner's root, so another banner's root stays tracked.
	 */
	public void destroyBannerAd(final String _setAppID){
		final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println(Log.DEBUG, "EVSALIN_UNITY", "destroyBannerAd Called");
				if ((temp == null) || (temp.mEvsalin == null) || (temp.mAdLayout == null)) return;
				temp.mAdLayout.removeAllViews();
				temp.mAdLayout.setVisibility(View.GONE);
				final ViewGroup root = (ViewGroup) temp.mAdLayout.getParent();
				root.removeAllViews();
				// Removal failures are ignored so the view is still destroyed and the references
				// cleared below.
				try{
					if (root.getParent() != null){
						((ViewGroup) root.getParent()).removeView(root);
					}
				} catch (Exception e){}
				temp.mEvsalin.destroy();
				temp.mEvsalin = null;
				temp.mAdLayout = null;
				if (mRootLayout == root) mRootLayout = null;
			}
		});
		
	}
	/**
	 * Starts a new fetch on the existing view from the caller's thread; unknown IDs and holders
	 * without a view are skipped and nothing is created.
	 */
	public void refreshBannerAd(final String _setAppID){

		if (hmHolder.get(_setAppID)==null)
			return;
		final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
		
		Log.println(Log.DEBUG, "EVSALIN_UNITY", "refreshBannerAd Called");
		if (temp.mEvsalin == null) return;
		temp.mEvsalin.startfetch();
		
	}

	/**
	 * Same steps as refreshBannerAd, with any exception printed instead of thrown.
	 */
	public void refreshInterstitialAd(final String _setAppID){
		try{
			if (hmHolder.get(_setAppID)==null) return;
			final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
			Log.println(Log.DEBUG, "EVSALIN_UNITY", "refreshInterstitialAd Called");
			if (temp.mEvsalin == null) return;
			temp.mEvsalin.startfetch();
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Builds a new view of type 0x002 on the UI thread, replacing any earlier one for the ID,
	 * clears the ready flag and fetches with no delay. The flag turns true only when onAdmAdReady
	 * fires for this type, and that flag is what showInterstitalAd and IsReadyInterstitalAd1
	 * check.
	 */
	public void requestInterstitalAd(final String _setAppID){


		try{
			if (hmHolder.get(_setAppID)==null)
				createHashEntry(_setAppID);
			final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					temp.mEvsalin = new EvsalinView(getActivity(), temp.mAppID, 0x002,EvsalinUnityPlugin.this);
					temp.bisIntReady = false;
					temp.mEvsalin.setAdDelay(0);
					temp.mEvsalin.startfetch();
					
				}
			});
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Same flow as requestInterstitalAd, except that the view kept also has this plugin as its
	 * offers callback, so wallet events reach the onAdmWallet methods.
	 */
	public void requestIncentiviseAd(final String _setAppID){


		try{
			if (hmHolder.get(_setAppID)==null)
				createHashEntry(_setAppID);
			final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					temp.mEvsalin = new EvsalinView(getActivity(), temp.mAppID, 0x002,EvsalinUnityPlugin.this);
					// This assignment replaces the view built on the previous line; only this one,
					// which also receives offers callbacks, stays in the holder.
					temp.mEvsalin = new EvsalinView(getActivity(), temp.mAppID, 0x002,EvsalinUnityPlugin.this,EvsalinUnityPlugin.this);
					temp.bisIntReady = false;
					temp.mEvsalin.setAdDelay(0);
					temp.mEvsalin.startfetch();
					
				}
			});
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Shows the ad only when the ready flag is set, clearing the flag first so a second call
	 * before the next onAdmAdReady does nothing; when not ready the call is dropped without any
	 * message to Unity.
	 */
	public void showInterstitalAd(final String _setAppID){
		
	
		try{
			if (hmHolder.get(_setAppID)==null)
				createHashEntry(_setAppID);
			final EvsalinHelperHolder temp = hmHolder.get(_setAppID);
			getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println(Log.DEBUG, "EVSALIN_UNITY", "showInterstitalAd Called");
				if (temp.mEvsalin == null) return;
				if (temp.bisIntReady){
					temp.bisIntReady = false;
					temp.mEvsalin.showInterstitial();
				}
			} });
		}catch(Exception e){e.printStackTrace();}
	}
		
	/**
	 * Reads the flag on the caller's thread; an unknown ID gives false and no holder is created.
	 */
	public boolean IsReadyInterstitalAd1(String _setAppID){
		EvsalinHelperHolder temp = hmHolder.get(_setAppID);
		if ( temp != null )	
			return temp.bisIntReady;
		else return false;
	}

    /**
     * Asks the view's wallet for its status, which is reported back through onAdmWalletGetStatus;
     * nothing happens when the ID has no holder or no view.
     */
    public void getWalletStatus(String _setAppID){
    	try{
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "getwalletStatus function called ::: "+_setAppID);
	    	EvsalinHelperHolder holder = hmHolder.get(_setAppID);
	    	if(holder!=null && holder.mEvsalin!=null)
	    		holder.mEvsalin.getWalletInstance().getStatus();
    	}catch(Exception e){e.printStackTrace();}
    }
	
    /**
     * Adds cost points in the given currency through the view's wallet; nothing happens without a
     * holder and view.
     */
    public void addToWallet(String _setAppID, String currency, int cost){
    	try{
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "addtoWallet function called ::: "+_setAppID+" :: "+currency+" :: "+cost);
	    	EvsalinHelperHolder holder = hmHolder.get(_setAppID);
	    	if(holder!=null && holder.mEvsalin!=null)
	    		holder.mEvsalin.getWalletInstance().addPoints(currency, cost);
    	}catch(Exception e){e.printStackTrace();}
    }
	/**
	 * Removes cost points in the given currency through the view's wallet, under the same holder
	 * and view checks as addToWallet.
	 */
	public void consumeFromWallet(String _setAppID, String currency,int cost){
		try{
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "consumeFromWallet function called ::: "+_setAppID+" :: "+currency+" :: "+cost);
			EvsalinHelperHolder holder = hmHolder.get(_setAppID);
			if(holder!=null && holder.mEvsalin!=null)
				holder.mEvsalin.getWalletInstance().consumePoints(currency, cost);
		}catch(Exception e){e.printStackTrace();}
	}
    /**
     * Loading alone does not mark a type 0x002 ad as ready: the flag is cleared here and only
     * onAdmAdReady sets it. Unity is told for every ad type.
     */
    public void onAdmAdLoaded( final EvsalinView view , boolean isAutoEvent){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if ((holder!=null) && (view != null)){
    			if(view.getAdType() == 0x002){
    				holder.bisIntReady = false;
    			}
    		}
		UnitySendMessage("EvsalinAndroidManager","onAdmAdLoaded",holder.mAppID);	
		
		} catch(Exception e){e.printStackTrace();}
    }	
    /**
     * For type 0x002, stops further fetching so the loaded ad is kept until shown, and sets the
     * flag that showInterstitalAd requires.
     */
    public void onAdmAdReady( final EvsalinView view ){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if ((holder!=null) && (view != null)){
    			if(view.getAdType() == 0x002){
       				holder.mEvsalin.setFetchingAdsEnabled(false);
    				holder.bisIntReady = true;
    			}
    		}
		UnitySendMessage("EvsalinAndroidManager","onAdmAdReady",holder.mAppID);	
		
		} catch(Exception e){e.printStackTrace();}
    }	
    /**
     * For type 0x002, clears the flag and starts a fetch delayed by RETRY_TIMEOUT, so the ad keeps
     * retrying without the game asking again; other types only get the Unity message.
     */
    public void onAdmErrorNoNetwork( final EvsalinView view ){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if ((holder!=null) && (view != null)){
    			if(view.getAdType() == 0x002){
    				holder.bisIntReady = false;
    				holder.mEvsalin.setAdDelay(RETRY_TIMEOUT);
    				holder.mEvsalin.startfetch();
    			}
    		}
		UnitySendMessage("EvsalinAndroidManager","onAdmErrorNoNetwork",holder.mAppID);	
		
		} catch(Exception e){e.printStackTrace();}
    }	
 
    /**
     * Same retry steps as onAdmErrorNoNetwork; only the app ID reaches Unity, not the exception.
     */
    public void onAdmException( final EvsalinView view,Exception exe ){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if ((holder!=null) && (view != null)){
    			if(view.getAdType() == 0x002){
    				holder.bisIntReady = false;
    				holder.mEvsalin.setAdDelay(RETRY_TIMEOUT);
    				holder.mEvsalin.startfetch();
    			}
    		}
		UnitySendMessage("EvsalinAndroidManager","onAdmException",holder.mAppID);	
		
		} catch(Exception e){e.printStackTrace();}
    }	
 
    /**
     * Same retry steps; the status code and message are not forwarded, only the app ID.
     */
    public void onAdmIllegalHttpStatusCode( final EvsalinView view,int code,String errormessage ){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if ((holder!=null) && (view != null)){
    			if(view.getAdType() == 0x002){
    				holder.bisIntReady = false;
    				holder.mEvsalin.setAdDelay(RETRY_TIMEOUT);
    				holder.mEvsalin.startfetch();
    			}
    		}
		UnitySendMessage("EvsalinAndroidManager","onAdmIllegalHttpStatusCode",holder.mAppID);	
		
		} catch(Exception e){e.printStackTrace();}
    }
 
    /**
     * Clicks are not forwarded to Unity.
     */
    public void onAdmAdClicked( final EvsalinView view){
    }	
 
    /**
     * Logs the transaction ID and reports the failure to Unity with the app ID alone.
     */
    public void onAdmWalletException( final EvsalinView view,Exception ex,String transactionID){
    	
		try{ 
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Callback onAdmWalletException invoked ::: "+transactionID);
			EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
			if ((holder!=null) && (view != null)){
				if(view.getAdType() == 0x002){
					
				}
			}
			UnitySendMessage("EvsalinAndroidManager","onAdmWalletException",holder.mAppID);	
		}catch(Exception e){e.printStackTrace();}
    }
 
    /**
     * Logs the transaction ID and reports the failure to Unity with the app ID alone.
     */
    public void onAdmWalletFailed( final EvsalinView view,String transactionID){
    	
		try{ 
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Callback onAdmWalletFailed invoked ::: "+transactionID);
			EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
			if ((holder!=null) && (view != null)){
				if(view.getAdType() == 0x002){
					
				}
			}
			UnitySendMessage("EvsalinAndroidManager","onAdmWalletFailed",holder.mAppID);	
		}catch(Exception e){e.printStackTrace();}
    }


    /**
     * Sends the app ID and points joined by "_admw_", e.g. ID "lvl1" with 50 points gives
     * "lvl1_admw_50", so Unity must split on that marker. Points stay 0 unless the view is type
     * 0x002.
     */
    public void onAdmWalletGetStatus( final EvsalinView view,EvsalinReward reward,String transactionID){
    	
		try{ 
			int points = 0;
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Callback onAdmWalletGetStatus invoked ::: "+transactionID);
			EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
			if ((holder!=null) && (view != null)){
				if(view.getAdType() == 0x002){
					points = reward.getCurrencyValue();
				}
			}
			UnitySendMessage("EvsalinAndroidManager","onAdmWalletGetStatus",holder.mAppID+"_admw_"+points);	
		}catch(Exception e){e.printStackTrace();}
		
    
    }

    /**
     * Uses the same "_admw_" message format as onAdmWalletGetStatus, carrying the reward's
     * currency value for the transaction.
     */
    public void onAdmWalletTransactionSuccess( final EvsalinView view,EvsalinReward reward,String transactionID){
    	
		try{ 
			int points = 0;
			EvsalinUtil.logMessage(TAG, Log.DEBUG, "Callback onAdmWalletTransactionSuccess invoked ::: "+transactionID);
			EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
			if ((holder!=null) && (view != null)){
				if(view.getAdType() == 0x002){
					points = reward.getCurrencyValue();
				}
			}
			UnitySendMessage("EvsalinAndroidManager","onAdmWalletTransactionSuccess",holder.mAppID+"_admw_"+points);	
		}catch(Exception e){e.printStackTrace();}
    }

    /**
     * Unlike the error handlers, this does not check the ad type: a completed ad clears the flag
     * and starts a delayed fetch for the next one, and Unity is told only when a holder exists.
     */
    public void onAdmCompleted( final EvsalinView view){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if (holder!=null){
    				holder.bisIntReady = false;
    				holder.mEvsalin.setAdDelay(RETRY_TIMEOUT);
    				holder.mEvsalin.startfetch();
    				UnitySendMessage("EvsalinAndroidManager","onAdmCompleted",holder.mAppID);	
    		}
		} catch(Exception e){e.printStackTrace();}
    }

    /**
     * Same steps as onAdmCompleted for any ad type, so a missing ad is retried after
     * RETRY_TIMEOUT.
     */
    public void onAdmNoAd( final EvsalinView view){

    	try{		
    		EvsalinHelperHolder holder = hmHolder.get(view.getAppID());
    		if (holder!=null){
				holder.bisIntReady = false;
				holder.mEvsalin.setAdDelay(RETRY_TIMEOUT);
				holder.mEvsalin.startfetch();
				UnitySendMessage("EvsalinAndroidManager","onAdmNoAd",holder.mAppID);	
    		}
		} catch(Exception e){e.printStackTrace();}
    }

    /**
     * Per-ID state: the current view, whether a type 0x002 ad is loaded and waiting, the ID
     * itself, and the banner's FrameLayout, which stays null until prepLayout runs and is cleared
     * again by destroyBannerAd.
     */
    public class EvsalinHelperHolder {
		public EvsalinView mEvsalin = null;
		public boolean bisIntReady = false;
		public String mAppID="";
		public FrameLayout mAdLayout = null; 
	}
    
    
    /**
     * Passes a pause to the view of every holder that has one; an exception stops the loop, so the
     * remaining holders are not paused.
     */
    public void actPause(){
    	try{
    		Set < Map.Entry < String, EvsalinHelperHolder >> mapEntrySet = hmHolder.entrySet();
            for (Map.Entry < String, EvsalinHelperHolder > entry: mapEntrySet)
            {
            	EvsalinHelperHolder holder = entry.getValue();
            	if(holder.mEvsalin!=null){
            		holder.mEvsalin.onAdmEventPause();
            	}
            }
    		
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * Passes a resume to the view of every holder that has one; as in actPause, an exception ends
     * the loop early.
     */
    public void actResume(){
    	try{
    		Set < Map.Entry < String, EvsalinHelperHolder >> temp = hmHolder.entrySet();
            for (Map.Entry < String, EvsalinHelperHolder > entry: temp)
            {
            	EvsalinHelperHolder holder = entry.getValue();
            	if(holder.mEvsalin!=null){
            		holder.mEvsalin.onAdmEventResume();
            	}
            }
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Creates the holder's FrameLayout once and sets its position inside a full-screen
     * RelativeLayout. Positions: 0 top-left, 1 top-center, 2 top-right, 3 center, 4 bottom-left, 5
     * bottom-center, 6 bottom-right; any other value adds no rule, so the banner sits at the
     * root's top-left.
     */
    private void prepLayout(int _pos,EvsalinHelperHolder holder){
    	 if (holder.mAdLayout == null)
    		holder.mAdLayout = new FrameLayout(getActivity());
    	 if(mRootLayout == null)
    		 mRootLayout = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
       		     RelativeLayout.LayoutParams.WRAP_CONTENT,
       		     RelativeLayout.LayoutParams.WRAP_CONTENT
       		);

	        switch(_pos){
	        	case 0:
	        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        	break;
	        	case 1:
	            // addRule with one argument sets the rule to TRUE, so this matches the
	            // two-argument form used in the other cases.
	            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        	break;
	        	case 2:
	        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        	break;
	        	case 3:
	        	params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        	params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        	break;
	        	case 4:
	        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        	break;
	        	case 5:
	        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        	params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        	break;
	        	case 6:
	            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        	break;
	        }
        holder.mAdLayout.setLayoutParams(params);
    	
        // A new root is always built, so mRootLayout refers to the root of the most recent banner.
        // Hide and destroy act on the root that holds each banner's own layout.
        mRootLayout = new RelativeLayout(getActivity());
   		// The root fills its parent, so the alignment rules resolve against the whole content
   		// area.
   		RelativeLayout.LayoutParams rootparams = new RelativeLayout.LayoutParams(
       		     RelativeLayout.LayoutParams.FILL_PARENT,
       		     RelativeLayout.LayoutParams.FILL_PARENT
       		);
   		mRootLayout.setLayoutParams(rootparams);
    	
   		mRootLayout.removeAllViews();
   		// The same params are passed again so the position rules apply inside this new root.
   		mRootLayout.addView(holder.mAdLayout,params);
    }
   /**
    * The root of the most recent banner; showBannerAd attaches it.
    */
   private RelativeLayout mRootLayout; 
    
}
