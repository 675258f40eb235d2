package tech.jalvalor.cracklertbsdk.vast

class PriorityIndexMapper(
    private val priorityMap: Map<String, Int>
) : (AdUnitFlags) -> Int {
    /**
     * Keys not in the map get Int.MAX_VALUE, so they sort after every mapped key.
     */
    override fun invoke(flags: AdUnitFlags) = priorityMap[flags.key] ?: Int.MAX_VALUE
}
