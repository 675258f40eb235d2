/*
 * Singleton zero-argument function with an empty body, for callers needing a callback with no
 * effect.
 */
package tech.jalvalor.core_sdk.ads

internal object EmptyUnitAction2 : () -> Unit {
    override fun invoke() {}
}
