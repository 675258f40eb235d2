/*
 * Forwards a banner click to the CrackleAdViewAdListener, and does nothing else.
 */
package tech.jalvalor.adloader

import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerClickedCoroutine(
    private val listener: CrackleAdViewAdListener
) {
    fun run() {
        listener.onAdClicked()
    }
}
