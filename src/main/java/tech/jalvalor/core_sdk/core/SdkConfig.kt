/*
 * Provides aliases for AdCacheManager, a volatile app-settings flag, and accessors that return the
 * live config or a new default.
 */
package tech.jalvalor.core_sdk.core

typealias SdkConfig = AdCacheManager

typealias Utils = AdCacheManager

class AppState {
    @Volatile
    var isAppSettingsSet: Boolean = false
}

object SdkConfigProvider {
    fun getSDKConfig(): AdConfig = AdCacheManager.config
}

object ConfigLoader {
    fun defaultConfig() = AdConfig()
}
