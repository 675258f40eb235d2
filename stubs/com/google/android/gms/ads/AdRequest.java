// Stand-in for Google Mobile Ads (not served): a request; nothing is fetched with it. Its custom targeting prices the paid
// event.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    final Bundle customTargeting;

    protected AdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(new Bundle());
        }
    }
}
