/*
 * A shared no-op callback, passed where a callback is required but nothing should happen.
 */
package tech.jalvalor.core_sdk.ads

internal object EmptyUnitCallback : () -> Unit {
    override fun invoke() {}
}
