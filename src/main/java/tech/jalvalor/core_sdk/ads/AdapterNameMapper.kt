/*
 * Maps an AdNetworkInfo to its network's name, the same as displayedStatsKey.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

internal val rewardErrorKey = { info: AdNetworkInfo -> info.network.name }
