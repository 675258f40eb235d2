/*
 * Sorts AdResult objects in descending order of getP(), since right's value goes first into
 * Kotlin's compareValues.
 */
package tech.jalvalor.core_sdk.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator implements Comparator {
    // Orders bids by p, highest first.
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((AdResult) right).getP(), ((AdResult) left).getP());
    }
}
