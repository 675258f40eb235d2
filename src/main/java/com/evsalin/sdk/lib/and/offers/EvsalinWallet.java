package com.evsalin.sdk.lib.and.offers;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsalin.sdk.lib.and.EvsalinView;

import java.util.UUID;

/**
 * The points balance of one app ID, kept on the device. Each call answers its view's offers callback, if
 * it has one, with a new transaction ID: a status carries the balance, a transaction the points it moved.
 */
public class EvsalinWallet {
	private final EvsalinView view;
	private final EvsalinOffersCallback callback;
	private final SharedPreferences prefs;

	public EvsalinWallet(Context context, EvsalinView view, EvsalinOffersCallback callback) {
		this.view = view;
		this.callback = callback;
		this.prefs = context.getSharedPreferences("evsalin_wallet", Context.MODE_PRIVATE);
	}

	public void getStatus() {
		String transactionID = UUID.randomUUID().toString();
		try {
			EvsalinReward balance = new EvsalinReward(prefs.getString(view.getAppID() + ".currency", ""),
					prefs.getInt(view.getAppID(), 0), true, "Wallet status");
			if (callback != null) callback.onAdmWalletGetStatus(view, balance, transactionID);
		} catch (Exception e) {
			if (callback != null) callback.onAdmWalletException(view, e, transactionID);
		}
	}

	public void addPoints(String currency, int points) {
		transact(currency, points);
	}

	/** Fails without change when the balance holds fewer points. */
	public void consumePoints(String currency, int points) {
		transact(currency, -points);
	}

	private void transact(String currency, int change) {
		String transactionID = UUID.randomUUID().toString();
		try {
			int balance = prefs.getInt(view.getAppID(), 0);
			if (balance + change < 0) {
				if (callback != null) callback.onAdmWalletFailed(view, transactionID);
				return;
			}
			prefs.edit().putInt(view.getAppID(), balance + change).putString(view.getAppID() + ".currency", currency).apply();
			if (callback != null)
				callback.onAdmWalletTransactionSuccess(view, new EvsalinReward(currency, Math.abs(change), true, "Wallet transaction"), transactionID);
		} catch (Exception e) {
			if (callback != null) callback.onAdmWalletException(view, e, transactionID);
		}
	}
}
