package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.evsalin.sdk.lib.and.EvsalinAd;
import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;

/**
 * The base of each network adapter. The view picks the adapter by the ad's network name
 * ("CustomAdapter" + network in this package) and hands it the ad to load; the adapter's events go to
 * the view's handler as messages whose obj is {adapter, data}, so they may be raised from any thread.
 */
public class CustomAdapterImpl {
	public static final int EVENT_READY = 1;
	public static final int EVENT_LOAD_FAILED = 2;
	public static final int EVENT_CLICKED = 3;
	public static final int EVENT_IMPRESSION = 4;
	public static final int EVENT_COMPLETED = 5;
	public static final int EVENT_REWARD = 6;

	protected Context mContext;
	private Handler loadingCompletedHandler;
	private EvsalinAd mAd;
	private boolean supported = true;

	public CustomAdapterImpl(Context context) {
		mContext = context;
	}

	public void loadAd(Handler loadingCompletedHandler, EvsalinView madView, EvsalinAd mAdShown, String sAdIdentifier) {
		this.loadingCompletedHandler = loadingCompletedHandler;
		this.mAd = mAdShown;
	}

	public EvsalinAd getAd() {
		return mAd;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	/** Returns whether the ad is being shown. */
	public boolean showinterstitial() {
		return false;
	}

	public void onAdmPause() {
	}

	public void onAdmResume() {
	}

	public void onAdmDestroy() {
	}

	public void onAdmBackPressed() {
	}

	/** The banner's view, or null for a full-screen ad. */
	public void adEventReady(View adView) {
		send(EVENT_READY, adView);
	}

	public void adEventLoadFailed() {
		send(EVENT_LOAD_FAILED, null);
	}

	public void adEventClicked() {
		send(EVENT_CLICKED, null);
	}

	public void adEventImpression() {
		send(EVENT_IMPRESSION, null);
	}

	public void adEventCompleted() {
		send(EVENT_COMPLETED, null);
	}

	public void adEventRewardSuccess(EvsalinReward reward) {
		send(EVENT_REWARD, reward);
	}

	private void send(int event, Object data) {
		if (loadingCompletedHandler != null)
			loadingCompletedHandler.obtainMessage(event, new Object[]{this, data}).sendToTarget();
	}
}
