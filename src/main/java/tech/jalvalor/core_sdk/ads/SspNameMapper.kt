/*
 * Maps an AdNetworkInfo to its network's name, for use as a function argument.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

internal object SspNameMapper : (AdNetworkInfo) -> String {
    override fun invoke(info: AdNetworkInfo): String = info.network.name
}
