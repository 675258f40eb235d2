// Stand-in for Google Mobile Ads (not served): an Ad Manager banner view, as an ad loader hands it over loaded, measured at
// its size. Its first attach to a window is its impression (with its paid event), a click on it reaches the loader's
// listener; after destroy it reports nothing.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class AdManagerAdView extends FrameLayout {
    private final AdSize adSize;
    private final AdListener adListener;
    private final AdRequest request;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    public AdManagerAdView(Context context, AdSize adSize, AdListener adListener, AdRequest request) {
        super(context);
        this.adSize = adSize;
        this.adListener = adListener;
        this.request = request;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!impressed && !destroyed) {
            impressed = true;
            adListener.onAdImpression();
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(request));
            }
        }
    }

    @Override
    public boolean performClick() {
        if (!destroyed) {
            adListener.onAdClicked();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
