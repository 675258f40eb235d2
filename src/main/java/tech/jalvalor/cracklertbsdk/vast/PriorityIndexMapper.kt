/*
 * Ranks a media file by its key's priority; unlisted keys get Int.MAX_VALUE, so they sort after
 * every listed key in ascending order.
 */
package tech.jalvalor.cracklertbsdk.vast

class PriorityIndexMapper(
    private val priorityMap: Map<String, Int>
) : (MediaFile) -> Int {
    override fun invoke(mediaFile: MediaFile) = priorityMap[mediaFile.key] ?: Int.MAX_VALUE
}
