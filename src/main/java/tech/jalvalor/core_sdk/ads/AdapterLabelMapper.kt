/*
 * Maps an AdNetworkInfo to its network's name as a string.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdNetworkInfo

internal val displayedStatsKey = { info: AdNetworkInfo -> info.network.name }
