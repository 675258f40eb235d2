// Stand-in for Mintegral (not served): a banner view. A load answers its listener (failed for an empty unit id, an
// empty bid token or on no-fill, else loaded, the view then holding a plain placeholder); the impression is logged once
// the loaded view is on screen, and a click on it answers clicked. It never refreshes; nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (loaded) {
                listener.onClick(ids);
            }
        });
    }

    public void setRefreshTime(int seconds) {
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId, null);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    public void loadFromBid(String bidToken) {
        load(bidToken);
    }

    private void load(String bidToken) {
        ids = new MBridgeIds(ids.getPlacementId(), ids.getUnitId(), bidToken);
        String failure = MBridgeStandIn.failureOf(ids);
        loaded = failure == null;
        impressionLogged = false;
        removeAllViews();
        if (!loaded) {
            listener.onLoadFailed(ids, failure);
            return;
        }
        View ad = new View(getContext());
        ad.setBackground(MBridgeStandIn.placeholder(0, 0));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listener.onLoadSuccessed(ids);
        if (isAttachedToWindow()) {
            logImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (loaded && !impressionLogged) {
            impressionLogged = true;
            listener.onLogImpression(ids);
        }
    }

    public void release() {
        loaded = false;
        removeAllViews();
    }
}
