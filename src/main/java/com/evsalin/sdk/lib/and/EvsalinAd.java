package com.evsalin.sdk.lib.and;

/**
 * One ad of a fetched answer: the network whose adapter serves it, the view's ad type and the network's keys.
 */
public class EvsalinAd {
	private final String network;
	private final int adType;
	private final String[] adapterKeys;

	public EvsalinAd(String network, int adType, String[] adapterKeys) {
		this.network = network;
		this.adType = adType;
		this.adapterKeys = adapterKeys;
	}

	public String getNetwork() {
		return network;
	}

	public int getAdType() {
		return adType;
	}

	/** Empty for a slot the answer does not fill. */
	public String getAdapterKey(int index) {
		return index < adapterKeys.length ? adapterKeys[index] : "";
	}
}
