// Stand-in for Google Mobile Ads (not served): marks an adapter class that a request can carry extras for.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
