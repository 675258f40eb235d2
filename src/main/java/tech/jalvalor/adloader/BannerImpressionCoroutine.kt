/*
 * On impression, removes the cached banner entry keyed by the shared request id, then invokes
 * onImpression.
 */
package tech.jalvalor.adloader

import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdManager

class BannerImpressionCoroutine(
    private val requestId: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) {
    fun run() {
        AdManager.removeReturnedCacheAd(requestId.element)
        onImpression()
    }
}
