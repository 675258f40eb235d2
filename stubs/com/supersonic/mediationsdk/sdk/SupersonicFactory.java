// Stand-in for Supersonic's factory (not served): one agent per process.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static Supersonic instance;

    public static synchronized Supersonic getInstance() {
        if (instance == null) instance = new Supersonic();
        return instance;
    }
}
