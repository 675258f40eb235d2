/*
 * Holds one reward or balance: the currency name and amount, plus a success flag and a message
 * that no getter returns.
 */
package com.evsalin.sdk.lib.and.offers;

public class EvsalinReward {
	private final String currencyName;
	private final int currencyValue;
	private final boolean success;
	private final String message;

	public EvsalinReward(String currencyName, int currencyValue, boolean success, String message) {
		this.currencyName = currencyName;
		this.currencyValue = currencyValue;
		this.success = success;
		this.message = message;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public int getCurrencyValue() {
		return currencyValue;
	}
}
