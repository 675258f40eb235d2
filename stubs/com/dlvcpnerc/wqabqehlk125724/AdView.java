// Stand-in for the Airpush-like ad SDK's banner view (not served): loads from AdConfig's values, answers a
// click through its listener, and shows as a plain solid box.
package com.dlvcpnerc.wqabqehlk125724;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.GRAY);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (320 * density));
        setMinimumHeight((int) (50 * density));
        setOnClickListener(v -> { if (listener != null) listener.onAdClickedListener(); });
    }

    public void setBannerType(String type) { }

    public void setBannerAnimation(String animation) { }

    public void showMRinInApp(boolean show) { }

    public void setNewAdListener(AdListener l) { listener = l; }

    public void loadAd() {
        String error = AdConfig.configError();
        if (error != null) {
            listener.onIntegrationError(error);
            return;
        }
        listener.onAdLoadingListener();
        listener.onAdLoadedListener();
        listener.onAdCached(AdConfig.AdType.inappad);
    }
}
