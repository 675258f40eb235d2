/*
 * Deferred action that starts a new SSP load for the app-open ad. It uses the ad's bid price as
 * the floor and a time-based request id.
 */
package tech.jalvalor.core_sdk.ads

internal class LoadAndCacheAdReference(
    private val receiver: CrackleAppOpenAd
) : () -> Unit {
    override fun invoke() {
        SspAdLoader.loadAdWithDefaults(
            context = receiver.context,
            adUnit = receiver.adUnitInfo,
            reqId = System.currentTimeMillis().toString(),
            listener = receiver.adListener,
            floor = receiver.bidPrice
        )
    }
}
