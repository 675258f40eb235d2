// Stand-in for Google Mobile Ads (not served): what one impression earned, in micros: the price its request asked, the
// "ct" custom targeting (hundredths of a unit per thousand impressions); nothing when the request set none.
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;

    public AdValue(AdRequest request) {
        long value;
        try {
            value = Long.parseLong(request.customTargeting.getString("ct", "0")) * 10;
        } catch (NumberFormatException e) {
            value = 0;
        }
        valueMicros = value;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
