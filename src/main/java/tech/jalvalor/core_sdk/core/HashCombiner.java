/*
 * Mixes a double into a running hash as (hash + Double.hashCode(value)) * multiplier.
 */
package tech.jalvalor.core_sdk.core;

public abstract class HashCombiner {
    public static int combineHash(double value, int hash, int multiplier) {
        return (hash + Double.hashCode(value)) * multiplier;
    }
}
