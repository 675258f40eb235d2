/*
 * Orders CacheAd objects by their ad unit's getECpm() in reverse, comparing right against left
 * through compareValues.
 */
package tech.jalvalor.core_sdk.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class UnitEcpmComparator implements Comparator {
    // Orders cached ads by eCPM, highest first.
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((CacheAd) right).adUnit.getECpm(), ((CacheAd) left).adUnit.getECpm());
    }
}
