/*
 * Maps an ad network entry to its provider's name.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

class ProviderNameMapper : Function1<AdNetworkInfo, String> {
    override fun invoke(network: AdNetworkInfo): String = network.provider.name
}
