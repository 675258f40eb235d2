/*
 * Maps an ad network entry to its adapter's name, usable as a plain function.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

object AdNameMapper : (AdNetworkInfo) -> String {
    operator override fun invoke(w: AdNetworkInfo): String {
        return w.adapter.name
    }
}
