package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsalin.sdk.lib.and.adapters.CustomAdapterImpl;
import com.evsalin.sdk.lib.and.offers.EvsalinOffersCallback;
import com.evsalin.sdk.lib.and.offers.EvsalinReward;
import com.evsalin.sdk.lib.and.offers.EvsalinWallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The ads of one app ID and ad type (0x001 banner, 0x002 interstitial or incentivised). A fetch asks the
 * ad server for the app ID's ads, {"ads":[{"network":"inmobisdk","keys":["..."]}, ...]}, and loads them in
 * order through their network adapters until one is ready; a banner that is ready is shown inside this
 * view. Every event reaches the callback on the main thread.
 */
public class EvsalinView extends FrameLayout {
	private static String sParID = "";
	private static String sServerUrl = null;

	private final String mAppID;
	private final int mAdType;
	private final EvsalinViewCallback mCallback;
	private final EvsalinWallet mWallet;
	private final Handler mHandler = new Handler(Looper.getMainLooper(), this::onAdapterEvent);
	private final Runnable mFetchTask = this::fetch;
	private int mAdDelay = 0;
	private boolean mFetchingEnabled = true;
	private boolean mFetchQueued = false;
	private boolean mAutoFetch = false;
	private int mFetchSeq = 0;
	private List<EvsalinAd> mAds = new ArrayList<EvsalinAd>();
	private int mNextAd = 0;
	private CustomAdapterImpl mAdapter = null;

	public EvsalinView(Activity activity, String appID, int adType, EvsalinViewCallback callback) {
		this(activity, appID, adType, callback, null);
	}

	public EvsalinView(Activity activity, String appID, int adType, EvsalinViewCallback callback, EvsalinOffersCallback offersCallback) {
		super(activity);
		mAppID = appID;
		mAdType = adType;
		mCallback = callback;
		mWallet = new EvsalinWallet(activity, this, offersCallback);
	}

	public static void vSetParID(String parID) {
		sParID = parID;
	}

	/** The ad server's address; a fetch without it reports an exception. */
	public static void vSetServerUrl(String serverUrl) {
		sServerUrl = serverUrl;
	}

	public String getAppID() {
		return mAppID;
	}

	public int getAdType() {
		return mAdType;
	}

	/** One ID per installation, made on first use. */
	public String getUniqId() {
		SharedPreferences prefs = getContext().getSharedPreferences("evsalin", Context.MODE_PRIVATE);
		String id = prefs.getString("uniq_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("uniq_id", id).apply();
		}
		return id;
	}

	public EvsalinWallet getWalletInstance() {
		return mWallet;
	}

	/** The wait in seconds before each following fetch starts. */
	public void setAdDelay(int seconds) {
		mAdDelay = seconds;
	}

	/** Queues a fetch after the ad delay, replacing one still queued, and enables fetching. */
	public void startfetch() {
		mFetchingEnabled = true;
		mAutoFetch = mAdDelay > 0;
		queueFetch();
	}

	/** Disabling drops a queued fetch; enabling again queues it anew. */
	public void setFetchingAdsEnabled(boolean enabled) {
		if (enabled == mFetchingEnabled) return;
		mFetchingEnabled = enabled;
		if (!enabled) mHandler.removeCallbacks(mFetchTask);
		else if (mFetchQueued) queueFetch();
	}

	private void queueFetch() {
		mHandler.removeCallbacks(mFetchTask);
		mFetchQueued = true;
		mHandler.postDelayed(mFetchTask, mAdDelay * 1000L);
	}

	private void fetch() {
		mFetchQueued = false;
		final int seq = ++mFetchSeq;
		if (!isNetworkAvailable()) {
			mCallback.onAdmErrorNoNetwork(this);
			return;
		}
		final String url = sServerUrl + "?appid=" + Uri.encode(mAppID) + "&adtype=" + mAdType
				+ "&parid=" + Uri.encode(sParID) + "&uid=" + Uri.encode(getUniqId());
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					final int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						final String message = connection.getResponseMessage();
						onFetched(seq, new Runnable() {
							public void run() {
								mCallback.onAdmIllegalHttpStatusCode(EvsalinView.this, code, message);
							}
						});
						return;
					}
					final List<EvsalinAd> ads = parseAds(readAll(connection.getInputStream()));
					onFetched(seq, new Runnable() {
						public void run() {
							startAds(ads);
						}
					});
				} catch (final Exception e) {
					onFetched(seq, new Runnable() {
						public void run() {
							mCallback.onAdmException(EvsalinView.this, e);
						}
					});
				} finally {
					if (connection != null) connection.disconnect();
				}
			}
		}).start();
	}

	/** Runs the answer on the main thread unless a later fetch or destroy has replaced it. */
	private void onFetched(final int seq, final Runnable answer) {
		mHandler.post(new Runnable() {
			public void run() {
				if (seq == mFetchSeq) answer.run();
			}
		});
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private List<EvsalinAd> parseAds(String body) throws org.json.JSONException {
		JSONArray ads = new JSONObject(body).optJSONArray("ads");
		List<EvsalinAd> list = new ArrayList<EvsalinAd>();
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			JSONArray keys = ad.optJSONArray("keys");
			String[] adapterKeys = new String[keys == null ? 0 : keys.length()];
			for (int k = 0; k < adapterKeys.length; k++) adapterKeys[k] = keys.getString(k);
			list.add(new EvsalinAd(ad.getString("network"), mAdType, adapterKeys));
		}
		return list;
	}

	private void startAds(List<EvsalinAd> ads) {
		mAds = ads;
		mNextAd = 0;
		if (ads.isEmpty()) {
			releaseAdapter();
			mCallback.onAdmNoAd(this);
			return;
		}
		mCallback.onAdmAdLoaded(this, mAutoFetch);
		loadNextAd();
	}

	/** Tries the next ad's adapter; an ad whose network has none is skipped. */
	private void loadNextAd() {
		releaseAdapter();
		while (mNextAd < mAds.size()) {
			EvsalinAd ad = mAds.get(mNextAd++);
			try {
				mAdapter = (CustomAdapterImpl) Class.forName(CustomAdapterImpl.class.getPackage().getName() + ".CustomAdapter" + ad.getNetwork())
						.getConstructor(Context.class).newInstance(getContext());
			} catch (Exception e) {
				EvsalinUtil.logMessage(null, Log.DEBUG, "No adapter for network " + ad.getNetwork() + ": " + e);
				continue;
			}
			mAdapter.loadAd(mHandler, this, ad, ad.getNetwork());
			return;
		}
		mCallback.onAdmNoAd(this);
	}

	private void releaseAdapter() {
		if (mAdapter != null) {
			CustomAdapterImpl adapter = mAdapter;
			mAdapter = null;
			adapter.onAdmDestroy();
		}
	}

	/** Handles a CustomAdapterImpl event; one from an adapter that is no longer current is dropped. */
	private boolean onAdapterEvent(Message msg) {
		Object[] event = (Object[]) msg.obj;
		if (event[0] != mAdapter) return true;
		switch (msg.what) {
			case CustomAdapterImpl.EVENT_READY:
				if (mAdType == 0x001 && event[1] != null) showBanner((View) event[1]);
				mCallback.onAdmAdReady(this);
				break;
			case CustomAdapterImpl.EVENT_LOAD_FAILED:
				loadNextAd();
				break;
			case CustomAdapterImpl.EVENT_CLICKED:
				mCallback.onAdmAdClicked(this);
				break;
			case CustomAdapterImpl.EVENT_IMPRESSION:
				EvsalinUtil.logMessage(null, Log.DEBUG, "Impression for " + mAppID);
				break;
			case CustomAdapterImpl.EVENT_COMPLETED:
				mCallback.onAdmCompleted(this);
				break;
			case CustomAdapterImpl.EVENT_REWARD:
				EvsalinReward reward = (EvsalinReward) event[1];
				mWallet.addPoints(reward.getCurrencyName(), reward.getCurrencyValue());
				break;
		}
		return true;
	}

	private void showBanner(View banner) {
		removeAllViews();
		if (banner.getParent() instanceof ViewGroup) ((ViewGroup) banner.getParent()).removeView(banner);
		addView(banner);
	}

	/** Shows the ready full-screen ad; with none to show, reports no ad. */
	public void showInterstitial() {
		if (mAdapter == null || !mAdapter.showinterstitial()) mCallback.onAdmNoAd(this);
	}

	public void onAdmEventPause() {
		if (mAdapter != null) mAdapter.onAdmPause();
	}

	public void onAdmEventResume() {
		if (mAdapter != null) mAdapter.onAdmResume();
	}

	/** Drops any queued or running fetch and the adapter. */
	public void destroy() {
		mHandler.removeCallbacks(mFetchTask);
		mFetchQueued = false;
		mFetchSeq++;
		releaseAdapter();
		removeAllViews();
	}
}
