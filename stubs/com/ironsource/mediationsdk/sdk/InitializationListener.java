// Stand-in for IronSource (not served): the listener of an init.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
