/*
 * A stateless singleton callback that takes no arguments and does nothing.
 */
package tech.jalvalor.core_sdk.ads

internal object EmptyUnitAction : () -> Unit {
    override fun invoke() = Unit
}
