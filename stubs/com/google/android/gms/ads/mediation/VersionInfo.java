// Stand-in for Google Mobile Ads (not served): an adapter's version, as its version methods return it.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
}
