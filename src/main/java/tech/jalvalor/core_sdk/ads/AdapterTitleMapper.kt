/*
 * Maps an AdNetworkInfo to its network's name, the same as rewardErrorKey.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

internal val adapterTitleMapper = { info: AdNetworkInfo -> info.network.name }
