package tech.jalvalor.customadapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The mediation adapter as Google Mobile Ads, its host, calls it: created by class name. */
@RunWith(RobolectricTestRunner.class)
public class CrackleMediationAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private Adapter adapter() throws Exception {
        return (Adapter) Class.forName("tech.jalvalor.customadapter.CrackleMediationAdapter").getDeclaredConstructor().newInstance();
    }

    private Bundle parameter(String json) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", json);
        return serverParameters;
    }

    private <A, C> MediationAdLoadCallback<A, C> recorder() {
        return new MediationAdLoadCallback<A, C>() {
            public C onSuccess(A ad) { events.add("loaded"); return null; }
            public void onFailure(AdError error) { events.add(error.toString()); }
            public void onFailure(String message) { events.add("failed " + message); }
        };
    }

    @Test
    public void bannerOfUnsupportedSizeOrWhoseSetupThrowsFailsToTheHost() throws Exception {
        adapter().loadBannerAd(new MediationBannerAdConfiguration(activity, parameter("{\"ad_unit_id\":\"b\"}"), new AdSize(0, 0)),
                this.<MediationBannerAd, MediationBannerAdCallback>recorder());
        adapter().loadBannerAd(new MediationBannerAdConfiguration(activity, null, AdSize.BANNER),
                this.<MediationBannerAd, MediationBannerAdCallback>recorder());

        assertEquals(List.of("crackle 3: AdSize not supported", "crackle 0: Internal error"), events);
    }
}
