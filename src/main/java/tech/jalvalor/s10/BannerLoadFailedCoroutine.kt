/*
 * Reports a failed banner load by destroying the banner first, then passing the error's code and
 * message to the listener as an AdsError.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView

internal suspend fun BannerLoadFailedCoroutine(
    banner: CrackleRtbBannerView,
    listener: CrackleAdViewAdListener,
    error: AdError
) {
    banner.destroy()
    listener.onAdFailedToLoad(AdsError(error.code, error.message))
}
