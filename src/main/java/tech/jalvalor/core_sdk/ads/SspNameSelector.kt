/*
 * Stateless singleton function that maps an AdNetworkInfo to the name of its SSP.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

internal object SspNameSelector : (AdNetworkInfo) -> String {
    override fun invoke(adNetworkInfo: AdNetworkInfo): String {
        return adNetworkInfo.ssp.name
    }
}
