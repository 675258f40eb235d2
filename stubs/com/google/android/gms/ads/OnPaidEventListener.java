// Stand-in for Google Mobile Ads (not served): receives what an ad's impression earned.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
