package com.evsalin.sdk.lib.and.offers;

import com.evsalin.sdk.lib.and.EvsalinView;

/**
 * The wallet events of one EvsalinView, on the main thread.
 */
public interface EvsalinOffersCallback {
	void onAdmWalletException(EvsalinView view, Exception ex, String transactionID);

	void onAdmWalletFailed(EvsalinView view, String transactionID);

	void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward, String transactionID);

	void onAdmWalletTransactionSuccess(EvsalinView view, EvsalinReward reward, String transactionID);
}
