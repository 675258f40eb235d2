/*
 * Function object that calls scheduleRefresh on the held ad view each time it is invoked.
 */
package tech.jalvalor.core_sdk.ads

internal class AdViewRefreshAction(private val adView: CrackleAdView) : () -> Unit {
    override fun invoke() {
        adView.scheduleRefresh()
    }
}
