// Stand-in for Google Mobile Ads (not served): the status initialize hands its listener; the stand-in starts no adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
