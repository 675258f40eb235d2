/*
 * Checks whether the device has an active network with internet capability. It uses
 * NetworkCapabilities on API 23 and above and NetworkInfo below that. It returns false when no
 * network or capability data is found, and true when the lookup throws, reporting any error except
 * SecurityException.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    fun isInternetAvailable(c: Context): Boolean {
        try {
            val connectivityManager = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork ?: return false
                val actNw = connectivityManager.getNetworkCapabilities(network) ?: return false
                return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                val nwInfo = connectivityManager.activeNetworkInfo ?: return false
                return nwInfo.isConnected
            }
        } catch (e: Throwable) {
            if (e !is SecurityException) {
                ErrorReporter2.reportError(e.stackTraceToString(), "IS_INTERNET_AVAILABLE_EXCEPTION")
            }
        }
        // Reached only after a caught exception, so a failed check counts as connected.
        return true
    }
}
