/*
 * Orders companion ads by their MIME type's index in a shared rank map, reading the map at every
 * comparison. Unranked types compare as Int.MAX_VALUE and so sort last.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

class RankComparator(private val refMap: Ref.ObjectRef<Map<String, Int>>) : Comparator<CompanionAd> {
    override fun compare(item1: CompanionAd, item2: CompanionAd): Int {
        return compareValues(refMap.element[item1.mimeType] ?: Int.MAX_VALUE, refMap.element[item2.mimeType] ?: Int.MAX_VALUE)
    }
}
