/*
 * Maps a media file's type to its priority. Unlisted types get Int.MAX_VALUE, which puts them last
 * in an ascending sort.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

internal class SortKeyMapper(private val priorityMap: Map<String, Int>) : (MediaFile) -> Int {
    override fun invoke(mediaFile: MediaFile): Int = priorityMap[mediaFile.type] ?: Int.MAX_VALUE
}
