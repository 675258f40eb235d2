/*
 * Loads the mediation adapter by class name with its no-argument constructor, as the Google Mobile
 * Ads host does. The tests run its rewarded and interstitial loads with the ad unit id in the
 * "parameter" server parameter. The callbacks append event names to events, so a whole sequence is
 * compared in one assertion.
 */
package com.pelririx.gamadaptor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The custom events as Google Mobile Ads, their host, calls them: the adapter created by class name. */
@RunWith(RobolectricTestRunner.class)
public class GamCustomEventTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private Adapter adapter() throws Exception {
        // The class is reached only by name, so a renamed class fails here at run time rather than
        // at compile time.
        return (Adapter) Class.forName("com.pelririx.gamadaptor.iionAdapter").getDeclaredConstructor().newInstance();
    }

    private Bundle unit(String adUnitId) {
        // The adapter reads its ad unit id from the "parameter" key.
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", adUnitId);
        return serverParameters;
    }

    @Test
    public void rewardedLoadedAndShownGivesTheHostItsReward() throws Exception {
        MediationRewardedAdCallback adCallback = new MediationRewardedAdCallback() {
            public void onAdOpened() { events.add("opened"); }
            public void onVideoStart() { events.add("videoStart"); }
            public void reportAdImpression() { events.add("impression"); }
            public void reportAdClicked() { events.add("clicked"); }
            public void onVideoComplete() { events.add("videoComplete"); }
            public void onUserEarnedReward(RewardItem item) { events.add("reward " + item.getAmount() + " " + item.getType()); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdFailedToShow(String message) { events.add("failedToShow " + message); }
        };
        // A one-element array lets the anonymous callback hand the loaded ad out.
        MediationRewardedAd[] loaded = new MediationRewardedAd[1];
        adapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity, unit("/1234/rewarded")),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    // Returning adCallback gives the adapter the object it reports show events to.
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { loaded[0] = ad; return adCallback; }
                    public void onFailure(AdError error) { events.add("failed " + error); }
                    public void onFailure(String message) { events.add("failed " + message); }
                });

        // loaded[0] is used as soon as loadRewardedAd returns, so the test relies on onSuccess
        // having run within that call.
        loaded[0].showAd(activity);

        // The full show sequence is expected in this order, with a reward of 1 of type "reward".
        assertEquals(List.of("opened", "videoStart", "impression", "clicked", "videoComplete", "reward 1 reward", "closed"), events);
    }

    @Test
    public void interstitialWithoutUnitIdFailsWithTheNoAdIdError() throws Exception {
        // The ad unit id here is empty.
        adapter().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, unit("")),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) { events.add("loaded"); return null; }
                    public void onFailure(AdError error) { events.add(error.getCode() + " " + error.getMessage()); }
                    public void onFailure(String message) { events.add("failed " + message); }
                });

        // Failure is expected as an AdError with code 101 and its message, with no call to
        // onSuccess.
        assertEquals(List.of("101 Ad unit id is empty"), events);
    }

    @Test
    public void rewardedRequestedWithTheApplicationContextStillLoads() throws Exception {
        // The configuration gets the application context instead of an activity, and the load must
        // still succeed.
        adapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity.getApplicationContext(), unit("/1234/rewarded")),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { events.add("loaded"); return null; }
                    public void onFailure(AdError error) { events.add("failed " + error); }
                    public void onFailure(String message) { events.add("failed " + message); }
                });

        assertEquals(List.of("loaded"), events);
    }
}
