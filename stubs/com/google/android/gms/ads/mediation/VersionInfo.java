// Stand-in for Google Mobile Ads (not served): the mediation package's name for a version
// (com.google.android.gms.ads.VersionInfo).
package com.google.android.gms.ads.mediation;

public class VersionInfo extends com.google.android.gms.ads.VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
        super(major, minor, micro);
    }
}
