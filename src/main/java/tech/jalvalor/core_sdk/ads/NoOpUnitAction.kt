/*
 * Does nothing when invoked; an empty no-argument callback.
 */
package tech.jalvalor.core_sdk.ads

object NoOpUnitAction : () -> Unit {
    operator override fun invoke() {
    }
}
