/*
 * Returns the non-empty crackle_config_host string from the app's manifest meta-data, or default
 * when the package manager, meta-data bundle or value is missing or empty.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.content.pm.PackageManager

object ConfigHost {
    @JvmStatic
    fun get(context: Context, default: String): String =
        context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ?.metaData?.getString("crackle_config_host")?.takeIf { it.isNotEmpty() } ?: default
}
