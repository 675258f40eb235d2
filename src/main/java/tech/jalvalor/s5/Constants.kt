/*
 * Holds process-wide adapter state: init writes the key and class path and queues success
 * callbacks, while getBid sets the per-format flags that block repeat bids.
 */
package tech.jalvalor.s5

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object Constants {
    var crackleMintegralKey: String = ""
    var publisherMintegralKey: String = ""
    var mintegralClassPath: String = ""

    val isInitCalled = AtomicBoolean(false)
    val isAppOpenAdCalled = AtomicBoolean(false)
    val isInterstitialAdCalled = AtomicBoolean(false)
    val isRewardedAdCalled = AtomicBoolean(false)
    /**
     * Checked before each rewarded load; when true the video plays muted.
     */
    val shouldMuteAd = AtomicBoolean(false)

    val isInitSuccessFuncCallMap: MutableList<() -> Unit> = CopyOnWriteArrayList()
}
