/*
 * Copies an interstitial load error's code and message into an AdsError and passes it to the
 * listener.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

internal suspend fun InterstitialLoadFailedCoroutine(listener: CrackleAdListener, error: AdError) {
    listener.onAdFailedToLoad(AdsError(error.code, error.message))
}
