package tech.jalvalor.core_sdk.ads

internal class LoadAndCacheAdReference(
    private val receiver: CrackleAppOpenAd
) : () -> Unit {
    /**
     * Each invocation gets a fresh adId from the current time in milliseconds.
     */
    override fun invoke() {
        CrackleAppOpenAd.loadAdWithDefaults(
            context = receiver.context,
            adUnitInfo = receiver.adUnitInfo,
            adId = System.currentTimeMillis().toString(),
            baseAdListener = receiver.adListener,
            bidPrice = receiver.bidPrice
        )
    }
}
