/*
 * Receives any broadcast it is registered for and, on each one, calls the static
 * NetworkMonitor.stopMonitoring with the monitor given at construction.
 */
package tech.jalvalor.core_sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final NetworkMonitor callback;

    public ConnectivityReceiver(NetworkMonitor networkMonitor) {
        this.callback = networkMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkMonitor.stopMonitoring(this.callback);
    }
}
