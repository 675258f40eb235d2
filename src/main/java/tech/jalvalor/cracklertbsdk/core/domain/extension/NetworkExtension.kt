/*
 * True only when a connectivity service exists and its active network is connected. It is false
 * with no active network.
 */
package tech.jalvalor.cracklertbsdk.core.domain.extension

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return manager.activeNetworkInfo?.isConnected == true
}
