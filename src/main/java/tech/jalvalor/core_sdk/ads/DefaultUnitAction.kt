/*
 * Does nothing when invoked; an empty no-argument callback.
 */
package tech.jalvalor.core_sdk.ads

object DefaultUnitAction : () -> Unit {
    operator override fun invoke() {
    }
}
