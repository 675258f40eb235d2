/*
 * Declares the events one EvsalinView reports to its app, each called with that view.
 */
package com.evsalin.sdk.lib.and;

/**
 * The events of one EvsalinView, on the main thread.
 */
public interface EvsalinViewCallback {
	/**
	 * isAutoEvent is true when startfetch ran while the ad delay was above zero.
	 */
	void onAdmAdLoaded(EvsalinView view, boolean isAutoEvent);

	void onAdmAdReady(EvsalinView view);

	void onAdmErrorNoNetwork(EvsalinView view);

	void onAdmException(EvsalinView view, Exception exe);

	void onAdmIllegalHttpStatusCode(EvsalinView view, int code, String errormessage);

	void onAdmAdClicked(EvsalinView view);

	void onAdmCompleted(EvsalinView view);

	/**
	 * Also comes after a showInterstitial call that finds nothing to show.
	 */
	void onAdmNoAd(EvsalinView view);
}
