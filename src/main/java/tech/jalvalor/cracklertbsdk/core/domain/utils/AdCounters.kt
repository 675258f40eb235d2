package tech.jalvalor.cracklertbsdk.core.domain.utils

import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.cracklertbsdk.core.offline.model.CachedBid

object AdCounters {
    @JvmField
    val clicks = AtomicInteger(0)

    @JvmField
    val impressions = AtomicInteger(0)

    /** Bids whose VAST arrived after the load had already reported its timeout; the next load takes them first. */
    val cachedBids: MutableList<CachedBid> = Collections.synchronizedList(ArrayList())
    val interstitialQueue get() = cachedBids
    val rewardedQueue get() = cachedBids

    fun computeHash(value: String): String =
        MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
