/*
 * Holds startup values whose defaults are read from CrackleSettings, the SDK config and the
 * current session each time the class is constructed.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.CrackleSettings

data class CrackleInitializationInfo(
    val consent: Boolean? = CrackleSettings.consent(),
    val ratio: Double = SdkConfigProvider.getSDKConfig().ratio,
    val retries: Int = SdkConfigProvider.getSDKConfig().retries,
    val appId: String = AdStats.session.appId,
)
