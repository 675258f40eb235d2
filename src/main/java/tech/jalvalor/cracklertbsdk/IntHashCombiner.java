/*
 * Folds an int into a running hash as (value + hash) * multiplier, wrapping on int overflow.
 */
package tech.jalvalor.cracklertbsdk;

public abstract class IntHashCombiner {
    public static int combineHash(int value, int hash, int multiplier) {
        return (value + hash) * multiplier;
    }
}
