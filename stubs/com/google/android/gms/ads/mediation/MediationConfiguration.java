// Stand-in for Google Mobile Ads (not served): one configuration the host hands to an adapter's initialize.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
