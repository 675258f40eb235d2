package tech.jalvalor.cracklertbsdk.vast;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders entries by the position their key maps to in the given map.
 */
public final class EntryOrderComparator implements Comparator<PrivacyIcon> {
    /**
     * The caller's map is held, not copied, so later changes to it alter ordering.
     */
    public final Map<String, Integer> orderMap;

    /**
     * Creates a comparator with a predefined order.
     * @param orderMap A map of keys to their position in the order
     */
    public EntryOrderComparator(Map<String, Integer> orderMap) {
        this.orderMap = orderMap;
    }

    /**
     * Compares two PrivacyIcon entries by the positions of their keys.
     * Entries whose key is not present in orderMap sort last (Integer.MAX_VALUE).
     */
    @Override
    public int compare(PrivacyIcon a, PrivacyIcon b) {
        // Unlisted keys get Integer.MAX_VALUE and sort after every listed key; two unlisted
        // entries compare equal.
        Integer orderA = orderMap.get(a.sortKey) != null ? orderMap.get(a.sortKey) : Integer.MAX_VALUE;
        Integer orderB = orderMap.get(b.sortKey) != null ? orderMap.get(b.sortKey) : Integer.MAX_VALUE;
        // compareValues compares without subtraction, so MAX_VALUE cannot overflow.
        return ComparisonsKt.compareValues(orderA, orderB);
    }
}
