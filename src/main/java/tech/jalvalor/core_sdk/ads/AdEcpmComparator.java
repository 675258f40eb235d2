/*
 * Compares two CacheAd objects by their ad unit's eCPM, handing right before left to compareValues
 * so the natural order is reversed.
 */
package tech.jalvalor.core_sdk.ads;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import tech.jalvalor.core_sdk.core.CacheAd;

public final class AdEcpmComparator implements Comparator {
    // Orders cached ads by eCPM, highest first.
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((CacheAd) right).adUnit.getECpm(),
                ((CacheAd) left).adUnit.getECpm());
    }
}
