/*
 * Sorts VastOption objects ascending by the Integer their priorityKey maps to in the supplied map.
 * A key missing from the map, or mapped to null, counts as Integer.MAX_VALUE.
 */
package tech.jalvalor.cracklertbsdk.ads;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.cracklertbsdk.vast.VastOption;

public final class VastOrderComparator implements Comparator {
    public final Map priorities;

    /**
     * The map is stored by reference, so later changes to it change the ordering.
     */
    public VastOrderComparator(LinkedHashMap linkedHashMap) {
        this.priorities = linkedHashMap;
    }

    // Options without a priority sort last.
    @Override
    public final int compare(Object left, Object right) {
        VastOption firstOption = (VastOption) left;
        Integer firstPriority = (Integer) this.priorities.get(firstOption.priorityKey);
        // Example: with map {a=1, b=3}, options keyed a, b and c compare as 1, 3 and MAX_VALUE,
        // giving order a, b, c; a key mapped to MAX_VALUE ties with unmapped ones.
        Integer fallback = Integer.MAX_VALUE;
        Integer firstValue = firstPriority == null ? fallback : firstPriority;
        VastOption secondOption = (VastOption) right;
        Integer secondPriority = (Integer) this.priorities.get(secondOption.priorityKey);
        return ComparisonsKt.compareValues(firstValue, secondPriority != null ? secondPriority : fallback);
    }
}
