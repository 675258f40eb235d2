/*
 * Orders formats by the position of their name in the given list. Names absent from the list get
 * -1 and sort before all listed ones.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat

internal class PlacementOrderComparator(
    private val order: List<String>,
) : Comparator<AdFormat> {
    override fun compare(o1: AdFormat, o2: AdFormat): Int {
        return compareValues(order.indexOfFirst { it == o1.name }, order.indexOfFirst { it == o2.name })
    }
}
