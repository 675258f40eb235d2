package tech.jalvalor.core_sdk.core

import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * [FrequencyCapManager] is a utility object that manages ad frequency capping logic.
 * It controls how often ads can be displayed based on defined frequency cap settings
 * and keeps track of ad impressions to enforce those limits.
 */
object FrequencyCapManager {
    var cache=FreqCap()

    /**
     * Determines whether the current ad request can proceed based on the frequency cap.
     * If the cap has been reached, it may schedule [cacheFunc] for when the oldest
     * impression leaves the window and notifies the listeners if asked to.
     *
     * @param adUnitInfo Ad unit information containing frequency cap rules.
     * @param adViewAdListener Listener for CrackleAdView ads.
     * @param adManagerListener Listener for other ad types.
     * @param useAdViewListener Whether the listeners are notified when the cap is reached.
     * @param isAdRequestInitiated Atomic flag to track whether a delayed request is pending.
     * @param func Function to run if the cap is not reached.
     * @param cacheFunc Function run after the delay once the cap window allows a new request.
     */
    fun enforceFrequencyCap(
        adUnitInfo: AdUnitInfo,
        adViewAdListener: CrackleAdViewAdListener?,
        adManagerListener: CrackleAdListener?,
        useAdViewListener: Boolean,
        isAdRequestInitiated: AtomicBoolean,
        cacheFunc: () -> Unit,
        func: () -> Unit,
    ) {
        var funcInvoked = false
        try {
            val freqCapCount = adUnitInfo.freqCapCount
            // A negative count turns capping off: func runs at once and nothing is looked up or
            // pruned.
            if (freqCapCount < 0) {
                funcInvoked = true
                func()
                return
            }

            val now = System.currentTimeMillis()
            // Seconds become milliseconds as a Long, e.g. a 30 s window gives 30000 ms.
            val windowMs = adUnitInfo.freqCapWindowSeconds * 1000L
            // The record is found and pruned under the cache lock, the same lock that appends
            // to its timestamps take.
            val cacheRecord = synchronized(cache) {
                cache.records.find { it.adUnitId == adUnitInfo.adUnitId }
            }

            cacheRecord?.apply {
                synchronized(cache) {
                    // Only timestamps strictly older than the window are removed. With windowMs
                    // 60000 and now 100000, 40000 stays and 39999 goes.
                    timestamps.removeAll { now - it > windowMs }
                }
            }
            val currentCount = cacheRecord?.timestamps?.size ?: 0

            if (currentCount >= freqCapCount) {
                // The first entry is the oldest because impressions are appended in time order.
                // With no record, oldest is now, so the wait is the full window.
                val oldestInWindow = cacheRecord?.timestamps?.firstOrNull() ?: now
                // For example, windowMs 60000 and an oldest entry 45000 ms old give a 15000 ms
                // wait until that entry leaves the window.
                val waitTime = windowMs - (now - oldestInWindow)
                // compareAndSet lets only one delayed cacheFunc be pending per flag until
                // resetRequestFlag clears it.
                if (SdkConfig.instance.hasCapacity(adUnitInfo) && isAdRequestInitiated.compareAndSet(false, true)) {
                    SdkConfig.handler.postDelayed({ resetRequestFlag(isAdRequestInitiated, cacheFunc) }, waitTime)

                }

                // Without useAdViewListener a capped request ends without notifying anyone.
                if (useAdViewListener) {
                    adViewAdListener?.onAdFailedToLoad(AdsErrorFactory.getFrequencyCappingReached())
                    adManagerListener?.onAdFailedToLoad(AdsErrorFactory.getFrequencyCappingReached())

                }
                return
            }
            funcInvoked = true
            func()
        } catch (e: Throwable) {
            // An error in the check is reported and the request then proceeds as if uncapped.
            ErrorReporter2.reportError(e.stackTraceToString(), "CHECK_FREQ_CAP_EXCEPTION")
            if (!funcInvoked) func()
        }
    }

    /**
     * Records an in-house ad impression in the frequency cap cache.
     *
     * @param inHouseInfo In-house ad unit information.
     */
    fun recordInHouseImpression(inHouseInfo: AdSettings) {
        val timestamp = System.currentTimeMillis()
        try {
            // This only appends. Expired entries are dropped on the next cap check for this id.
            synchronized(cache) {
                val record = cache.records.find { it.adUnitId == inHouseInfo.id }
                if (record != null) {
                    record.timestamps.add(timestamp)
                } else {
                    cache.records.add(FrequencyRecord(inHouseInfo.id, mutableListOf(timestamp)))
                }
            }
        }catch (e:Throwable){
            ErrorReporter2.reportError(e.stackTraceToString(), "IN_HOUSE_FREQ_CAP_EXCEPTION")
        }

    }

    /**
     * Resets the ad request flag and invokes the cache function.
     *
     * @param isAdRequestInitiated Atomic flag used to manage request state.
     * @param cacheFunc Function to run after the flag is reset.
     */
    private fun resetRequestFlag(isAdRequestInitiated: AtomicBoolean, cacheFunc: () -> Unit) {
        // The flag is cleared before cacheFunc so that a cap hit inside cacheFunc can schedule a
        // new delayed run.
        isAdRequestInitiated.set(false)
        cacheFunc()
    }

    /**
     * Records an impression for a given ad unit, updating the frequency cap cache.
     *
     * @param adUnitInfo Ad unit information containing the ad unit ID.
     */
    val instance: FrequencyCapManager get() = this

    fun record(adUnitInfo: AdUnitInfo) = recordImpression(adUnitInfo)

    fun recordImpression(adUnitInfo: AdUnitInfo) {
        val freqCapCount = adUnitInfo.freqCapCount
        // Uncapped units are never recorded, so they get no cache entry.
        if (freqCapCount < 0) {
            return
        }
        val now = System.currentTimeMillis()
        try {
            synchronized(cache) {
                val cacheRecord = cache.records.find { it.adUnitId == adUnitInfo.adUnitId }
                if (cacheRecord != null) {
                    cacheRecord.timestamps.add(now)
                } else {
                    cache.records.add(FrequencyRecord(adUnitInfo.adUnitId, mutableListOf(now)))
                }
            }
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e.stackTraceToString(), "UPDATE_FREQ_CAP_EXCEPTION")
        }
    }

    /**
     * Checks whether the given in-house ad unit has reached its frequency cap.
     * Also updates the cache by removing expired timestamps.
     *
     * @param inHouseInfo In-house ad unit information.
     * @return True if the in-house ad is currently frequency-capped; false otherwise.
     */
    fun isInHouseFrequencyCapped(inHouseInfo: AdSettings): Boolean {
      try {
          val now = System.currentTimeMillis()
          val windowMs = inHouseInfo.freqCapWindowSeconds * 1000L

          val cacheRecord = synchronized(cache) {
              cache.records.find { it.adUnitId == inHouseInfo.id }
          }

          cacheRecord?.apply {
              synchronized(cache) {
                  timestamps.removeAll { now - it > windowMs }
              }
          }

          // Only -1 turns capping off here, and the pruning above has already run either way.
          return if (inHouseInfo.freqCapCount == -1) {
              false
          } else {
              val currentCount = cacheRecord?.timestamps?.size ?: 0
              currentCount >= inHouseInfo.freqCapCount
          }
      }catch (e:Throwable){
          ErrorReporter2.reportError(e.stackTraceToString(), "CHECK_IN_HOUSE_FREQ_CAP_EXCEPTION")
          // On error the in-house ad is treated as not capped.
          return false
      }
    }
}
