// Stand-in for Google Mobile Ads (not served): the name under which a request carries extras for Google's own ads.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdMobAdapter implements MediationExtrasReceiver {
}
