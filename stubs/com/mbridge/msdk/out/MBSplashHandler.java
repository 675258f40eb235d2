// Stand-in for Mintegral (not served): a splash (app open) ad. A load answers its load listener (failed for an empty
// unit id, an empty bid token or on no-fill, else loaded); a show of the loaded ad (from the same bid token, when it
// was loaded from one) puts a plain placeholder in the container and answers shown, clicked, then dismissed once the
// placeholder is gone again. Nothing is fetched.
package com.mbridge.msdk.out;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

public class MBSplashHandler {
    private final String placementId;
    private final String unitId;
    private MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean loaded;

    public MBSplashHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId, null);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        load(null);
    }

    public void preLoadByToken(String bidToken) {
        load(bidToken);
    }

    private void load(String bidToken) {
        ids = new MBridgeIds(placementId, unitId, bidToken);
        String failure = MBridgeStandIn.failureOf(ids);
        loaded = failure == null;
        if (loaded) {
            loadListener.onLoadSuccessed(ids, 0);
        } else {
            loadListener.onLoadFailed(ids, failure, 0);
        }
    }

    public void show(ViewGroup container) {
        show(container, loaded);
    }

    public void show(ViewGroup container, String bidToken) {
        show(container, loaded && Objects.equals(bidToken, ids.getBidToken()));
    }

    private void show(ViewGroup container, boolean ready) {
        if (!ready) {
            showListener.onShowFailed(ids, "No ad is loaded for this show.");
            return;
        }
        loaded = false;
        View ad = new View(container.getContext());
        ad.setBackground(MBridgeStandIn.placeholder(0, 0));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showListener.onShowSuccessed(ids);
        showListener.onAdClicked(ids);
        container.removeView(ad);
        showListener.onDismiss(ids, 0);
    }
}
