/*
 * Sorts VastEntry objects ascending by the Integer that each priorityKey maps to in the supplied
 * map. A key that is absent or mapped to null counts as Integer.MAX_VALUE.
 */
package tech.jalvalor.cracklertbsdk.ads;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.cracklertbsdk.vast.VastEntry;

public final class VastPriorityComparator implements Comparator {
    public final Map priorities;

    /**
     * The map is kept by reference, so edits made to it after construction change later
     * comparisons.
     */
    public VastPriorityComparator(LinkedHashMap linkedHashMap) {
        this.priorities = linkedHashMap;
    }

    // Entries without a priority sort last.
    @Override
    public final int compare(Object left, Object right) {
        VastEntry firstEntry = (VastEntry) left;
        Integer firstPriority = (Integer) this.priorities.get(firstEntry.priorityKey);
        // Example: map {x=2, y=0} orders entries keyed x, y and z as y (0), x (2), z (MAX_VALUE);
        // two unmapped entries compare equal.
        Integer fallback = Integer.MAX_VALUE;
        Integer firstValue = firstPriority == null ? fallback : firstPriority;
        VastEntry secondEntry = (VastEntry) right;
        Integer secondPriority = (Integer) this.priorities.get(secondEntry.priorityKey);
        return ComparisonsKt.compareValues(firstValue, secondPriority != null ? secondPriority : fallback);
    }
}
