/*
 * Forwards an ad click to the listener directly on the caller's thread.
 */
package tech.jalvalor.adloader

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun fallbackAdClicked(listener: CrackleAdListener) {
    listener.onAdClicked()
}
