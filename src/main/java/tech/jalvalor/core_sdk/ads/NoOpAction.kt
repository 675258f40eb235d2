/*
 * A shared lambda that takes nothing and does nothing, for use wherever a () -> Unit is required.
 */
package tech.jalvalor.core_sdk.ads

internal val noOpAction = {}
