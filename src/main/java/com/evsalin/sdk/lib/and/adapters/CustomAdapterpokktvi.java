/*
 * Serves an incentivised Pokkt video for ads of type 2 and fails the load for every other type, so
 * the view moves on to its next ad. Loading points the static VideoDelegate field at this adapter,
 * registers a new delegate and initialises the Pokkt manager from the ad's first two keys. It
 * reports ready at once when a video is already available, and otherwise starts caching one.
 * showinterstitial plays the video as incentivised, and destroy clears the static field.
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

/**
 * The incentivised Pokkt video: VideoDelegate raises its events, the reward among them.
 */
public class CustomAdapterpokktvi extends CustomAdapterImpl {

	PokktConfig pokktConfig = null;

	public CustomAdapterpokktvi(Context context) {
		super(context);
	}

	@Override
	public void loadAd(Handler loadingCompletedHandler, EvsalinView madView,
			EvsalinAd mAdShown, String sAdIdentifier) {
		super.loadAd(loadingCompletedHandler, madView, mAdShown, sAdIdentifier);
		// The failure event makes the view call loadNextAd, which releases this adapter and tries
		// the next ad of the answer.
		if (mAdShown.getAdType() != 2) {
			adEventLoadFailed();
			return;
		}
		pokktConfig = new PokktConfig();
		VideoDelegate.pokktIncentiveVideoInstance = this;
		PokktManager.setVideoCampaignDelegate(new VideoDelegate());
		// Key 0 is the security key and key 1 the application ID; a key the answer does not fill
		// comes back from getAdapterKey as an empty string.
		pokktConfig.setSecurityKey(mAdShown.getAdapterKey(0));
		pokktConfig.setApplicationId(mAdShown.getAdapterKey(1));
		pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_ALL);
		pokktConfig.setAutoCacheVideo(false);
		pokktConfig.setThirdPartyUserId("123456");
		PokktManager.initPokkt(mContext, pokktConfig);
		// With a video already available, ready is sent with a null view, which the view treats as
		// a full-screen ad rather than a banner.
		if (!PokktManager.isVideoAvailable()) {
			PokktManager.cacheVideoCampaign(mContext, pokktConfig);
		} else {
			adEventReady(null);
		}
		EvsalinUtil.logMessage(null, Log.DEBUG, "Evsalin Pokktvi incentive Event LoadInter");
	}

	@Override
	public boolean showinterstitial() {
		// pokktConfig is still null when the load failed its type check, so this returns false and
		// the view reports no ad.
		if (getAd().getAdType() != 2 || pokktConfig == null) return false;
		pokktConfig.setIncentivised(true);
		PokktManager.playVideoCampaign(mContext, pokktConfig);
		return true;
	}

	@Override
	public void onAdmDestroy() {
		VideoDelegate.pokktIncentiveVideoInstance = null;
		super.onAdmDestroy();
	}
}
