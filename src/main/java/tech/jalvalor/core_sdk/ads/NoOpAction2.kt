/*
 * Singleton zero-argument function with an empty body, usable wherever a callback is required but
 * nothing should happen.
 */
package tech.jalvalor.core_sdk.ads

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
