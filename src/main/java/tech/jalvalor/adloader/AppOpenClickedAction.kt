/*
 * Forwards an ad click to the listener's onAdClicked callback.
 */
package tech.jalvalor.adloader

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun appOpenClickedAction(listener: CrackleAdListener) {
    listener.onAdClicked()
}
