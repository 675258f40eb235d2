/*
 * Prepares the ad SDK for one app id and does nothing when appId is empty. It may turn on muting,
 * then loads the publisher key, retrying up to data.retries times while the key stays empty.
 * Finally it calls retryInit with the consent value, and logs any exception.
 */
package tech.jalvalor.s5

import android.content.Context
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo

internal suspend fun initBlock(
    appId: String,
    data: CrackleInitializationInfo,
    context: Context,
    mintegral: MintegralBiddingSsp
) {
    try {
        if (appId.isEmpty()) return
        // A ratio of zero turns on muting; nothing here turns it off again.
        if (data.ratio.toFloat() == 0f) Constants.shouldMuteAd.set(true)
        getPublisherMintegralKey(context)
        var i = 0
        // i++ compares before it increments, so a retries value of 3 allows three more attempts,
        // each after a one-second wait.
        while (Constants.publisherMintegralKey.isEmpty() && i++ < data.retries) {
            delay(1000)
            getPublisherMintegralKey(context)
        }
        mintegral.retryInit(
            context, appId, data.consent
        )
    } catch (t: Throwable) {
        AdManager.logSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
    }
}
