// Stand-in for Mintegral (not served): a native ad request. load() answers its listener (failed for an empty unit id or
// on no-fill, else loaded with one Campaign for the ids asked); a registered view answers a click on it, and the
// impression is logged once, when a registered view is on screen. Nothing is fetched.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBNativeHandler {
    private static final String PLACEMENT_ID = "placementId";
    private static final String UNIT_ID = "unitId";

    private final String placementId;
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private boolean released;
    private boolean impressionLogged;

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PLACEMENT_ID, placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        // The context is unused and only these two keys are read, so any other property the
        // Mintegral SDK takes from this map has no effect.
        placementId = (String) properties.get(PLACEMENT_ID);
        unitId = (String) properties.get(UNIT_ID);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    /**
     * The listener is answered synchronously, before load returns; the Mintegral SDK loads over
     * the network and answers later.
     */
    void load(String bidToken) {
        MBridgeIds ids = new MBridgeIds(placementId, unitId, bidToken);
        String failure = MBridgeStandIn.failureOf(ids);
        if (failure != null) {
            listener.onAdLoadError(failure);
            return;
        }
        released = false;
        impressionLogged = false;
        List<Campaign> campaigns = new ArrayList<>();
        campaigns.add(new Campaign(ids));
        listener.onAdLoaded(campaigns, campaigns.size());
    }

    public void release() {
        released = true;
    }

    public void registerView(View view, Campaign campaign) {
        registerView(view, Collections.singletonList(view), campaign);
    }

    public void registerView(View container, List<View> clickableViews, Campaign campaign) {
        for (View view : clickableViews) {
            view.setOnClickListener(clicked -> {
                if (!released) {
                    listener.onAdClick(campaign);
                }
            });
        }
        if (container.isAttachedToWindow()) {
            logImpression();
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                logImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    private void logImpression() {
        if (!released && !impressionLogged) {
            impressionLogged = true;
            listener.onLoggingImpression(0);
        }
    }
}
