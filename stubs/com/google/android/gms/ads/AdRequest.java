// Stand-in for Google Mobile Ads (not served): a request; nothing is fetched with it.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
