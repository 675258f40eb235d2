/*
 * Forwards an ad display to the listener directly on the caller's thread.
 */
package tech.jalvalor.adloader

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun fallbackAdDisplayed(listener: CrackleAdListener) {
    listener.onAdDisplayed()
}
