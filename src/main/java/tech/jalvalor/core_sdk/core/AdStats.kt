/*
 * Collects ad statistics into a tree held in `session.dailyStats`: one entry per UTC date, ad
 * units under each date, and SSPs under each ad unit. It also keeps impression and click counters
 * per ad settings id for SSP "13". `recordRequest`, `recordLaunch` and `recordSspRequest` create
 * missing date, unit and SSP entries. The loaded, failed, impression and revenue methods only
 * update entries that already exist and otherwise return quietly, so a request must be recorded
 * the same UTC day for later events to count. Each list is locked while it is searched, and units
 * or SSPs are locked while their counts change; thrown errors go to `ErrorReporter2` with a tag.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

/**
 * Ad performance stats grouped per day, ad unit and SSP, plus in-house ad impression and click counters.
 */
object AdStats {
    /**
     * `recordLaunch` subtracts this from the current time to get the launch time. For example, a
     * value of 1000 with a current time of 4500 gives 3500 ms.
     */
    val referenceTime = AtomicLong(0L)
    val instance: AdStats get() = this
    /**
     * Every lookup helper searches the tree under this entry, so assigning a new entry makes later
     * calls start from an empty set of days.
     */
    @JvmField
    var session: CacheEntry = CacheEntry()
    /**
     * Holds the in-house counters that `recordImpression` and `recordClick` find or create by ad
     * settings id.
     */
    var inHouseStats: InHouseStats = InHouseStats()
    /**
     * Ad unit ids whose launch time is already recorded. Nothing here removes ids, so launch time
     * is counted once per ad unit for the life of this object, across every date.
     */
    private val shownAdUnits = Collections.synchronizedList(mutableListOf<String>())


    // region Error Handling

    private fun reportFailure(throwable: Throwable, message: String) {
        // Sends the full stack trace as the message and the caller's tag, so each record method is
        // identifiable by its tag.
        ErrorReporter2.reportError(
            message = throwable.stackTraceToString(),
            tag = message
        )
    }

    // endregion

    // region Group/AdUnit/Ssp Helpers

    private fun findGroup(dateKey: String): DailyStats? = synchronized(session.dailyStats) { session.dailyStats.firstOrNull { it.date == dateKey } }

    /**
     * The search and the add share one lock on the list, so two threads asking for the same new
     * date cannot both add an entry.
     */
    private fun findOrCreateGroup(dateKey: String): DailyStats = synchronized(session.dailyStats) {
        session.dailyStats.firstOrNull { it.date == dateKey } ?: DailyStats(dateKey).also { session.dailyStats.add(it) }
    }

    /**
     * Returns null when the unit is absent; callers that use it stop instead of creating one.
     */
    private fun findUnit(group: DailyStats, adUnitId: String): AdUnitStats? = synchronized(group.adUnits) { group.adUnits.firstOrNull { it.adUnitId == adUnitId } }

    private fun findOrCreateUnit(group: DailyStats, adUnitId: String): AdUnitStats = synchronized(group.adUnits) {
        group.adUnits.firstOrNull { it.adUnitId == adUnitId } ?: AdUnitStats(adUnitId).also { group.adUnits.add(it) }
    }

    /**
     * Matches the stored `sspName` against the given SSP id.
     */
    private fun findSsp(adUnit: AdUnitStats, sspId: String): SspStats? = synchronized(adUnit.ssps) { adUnit.ssps.firstOrNull { it.sspName == sspId } }

    private fun findOrCreateSsp(adUnit: AdUnitStats, sspId: String): SspStats = synchronized(adUnit.ssps) {
        adUnit.ssps.firstOrNull { it.sspName == sspId } ?: SspStats(sspId).also { adUnit.ssps.add(it) }
    }

    // endregion

    // region Public Record Methods

    fun recordRequest(adUnitId: String) {
        // An empty ad unit id is ignored without creating any entry.
        if (adUnitId.isEmpty()) return
        try {
            val dateKey = AdCacheManager.getUtcDateString()
            val group = findOrCreateGroup(dateKey)
            val adUnit = findOrCreateUnit(group, adUnitId)
            // Locking the unit keeps concurrent increments from being lost.
            synchronized(adUnit) { adUnit.counts.requests++ }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_REQUEST_DATA_EXCEPTION")
        }
    }

    /**
     * Forwards to `recordLaunch`, so it updates launch time and `uacCounts.requests`, not
     * `counts.requests`.
     */
    fun trackRequest(adUnitId: String) = recordLaunch(adUnitId)

    fun recordLaunch(adUnitId: String) {
        if (adUnitId.isEmpty()) return
        try {
            val dateKey = AdCacheManager.getUtcDateString()
            val loadTimeMs = System.currentTimeMillis() - referenceTime.get()

            val group = findOrCreateGroup(dateKey)
            val adUnit = findOrCreateUnit(group, adUnitId)

            // Launch time is only recorded the first time an ad unit is shown
            synchronized(shownAdUnits) {
                // Only the first call for an ad unit adds to `launchTime`.
                if (!shownAdUnits.contains(adUnitId)) {
                    shownAdUnits.add(adUnitId)
                    adUnit.launchTime.apply {
                        sum += loadTimeMs
                        count++
                        max = maxOf(max, loadTimeMs)
                        min = minOf(min, loadTimeMs)
                    }
                }
            }

            // Runs on every call, including repeats for an ad unit already in `shownAdUnits`.
            synchronized(adUnit) { adUnit.uacCounts.requests++ }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_LAUNCH_TIME_DATA_EXCEPTION")
        }
    }

    fun recordSspRequest(adUnitId: String, sspId: String, isUacScenario: Boolean) {
        if (adUnitId.isEmpty() || sspId.isEmpty()) return
        try {
            val dateKey = AdCacheManager.getUtcDateString()
            val group = findOrCreateGroup(dateKey)
            val adUnit = findOrCreateUnit(group, adUnitId)
            val ssp = findOrCreateSsp(adUnit, sspId)

            synchronized(ssp) {
                ssp.counts.requests++
                if (isUacScenario) ssp.uacCounts.requests++
            }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_SSP_REQUEST_DATA_EXCEPTION")
        }
    }

    fun recordLoaded(adUnitId: String, sspId: String, isUacScenario: Boolean, requestTime: Long) {
        if (adUnitId.isEmpty() || sspId.isEmpty()) return
        try {
            val loadTimeMs = System.currentTimeMillis() - requestTime
            val dateKey = AdCacheManager.getUtcDateString()

            // If the request was recorded before UTC midnight and the load arrives after it, the
            // new date has no entry and the load is not counted.
            val group = findGroup(dateKey) ?: return
            val adUnit = findUnit(group, adUnitId) ?: return

            // The unit load is counted even when the SSP entry is missing below.
            synchronized(adUnit) {
                adUnit.counts.loads++
                if (isUacScenario) adUnit.uacCounts.loads++
            }

            val ssp = findSsp(adUnit, sspId) ?: return
            synchronized(ssp) {
                ssp.counts.loads++
                if (isUacScenario) ssp.uacCounts.loads++
            }

            // The timing totals are updated outside the SSP lock, unlike the counts above.
            ssp.loadTime.apply {
                sum += loadTimeMs
                count++
                max = maxOf(max, loadTimeMs)
                min = minOf(min, loadTimeMs)
            }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_LOADED_DATA_EXCEPTION")
        }
    }

    fun recordFailedToLoad(adUnitId: String, sspId: String, requestTime: Long) {
        // Only the ad unit id is checked here. An empty SSP id reaches `findSsp`, which finds
        // nothing because `recordSspRequest` never creates an SSP with an empty id.
        if (adUnitId.isEmpty()) return
        try {
            val loadTimeMs = System.currentTimeMillis() - requestTime
            val dateKey = AdCacheManager.getUtcDateString()

            val group = findGroup(dateKey) ?: return
            val adUnit = findUnit(group, adUnitId) ?: return
            val ssp = findSsp(adUnit, sspId) ?: return

            ssp.failTime.apply {
                sum += loadTimeMs
                count++
                max = maxOf(max, loadTimeMs)
                min = minOf(min, loadTimeMs)
            }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_FAILED_TO_LOAD_DATA_EXCEPTION")
        }
    }

    fun recordImpression(context: Context, adUnitId: String, sspId: String, adSettings: AdSettings?) {
        // The in-house counting runs only for SSP "13" with settings present. The daily-tree
        // counting below runs for every SSP.
        if (sspId == "13" && adSettings != null) {
            try {
                val counter = synchronized(inHouseStats.counters) {
                    inHouseStats.counters.firstOrNull { it.adSettingsId == adSettings.id } ?: AdCounter(adSettings.id).also { inHouseStats.counters.add(it) }
                }
                counter.impressions++
                if (adSettings.capLimit > 0 && adSettings.capInterval > 0) {
                    FrequencyCapManager.recordInHouseImpression(adSettings)
                }
                // Start a new sync when the last one is more than an hour old
                val now = System.currentTimeMillis()
                if (AdCacheManager.timings.lastSyncTime < now - 3_600_000L) {
                    // Creating the monitor is what starts the sync; the object is not kept.
                    NetworkMonitor(context, ConnectionOptions(context, false, true))
                }
            } catch (ex: Throwable) {
                reportFailure(ex, "SET_IN_HOUSE_STATS_EXCEPTION")
            }
        }

        try {
            val dateKey = AdCacheManager.getUtcDateString()
            val group = findGroup(dateKey) ?: return
            val adUnit = findUnit(group, adUnitId) ?: return

            // Impressions always increment both `counts` and `uacCounts`, with no UAC flag as
            // `recordLoaded` has.
            synchronized(adUnit) {
                adUnit.counts.impressions++
                adUnit.uacCounts.impressions++
            }

            val ssp = findSsp(adUnit, sspId) ?: return
            synchronized(ssp) {
                ssp.counts.impressions++
                ssp.uacCounts.impressions++
            }
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_IMPRESSION_DATA_EXCEPTION")
        }
    }

    /**
     * Clicks update only in-house counters; the daily tree has no click count here.
     */
    fun recordClick(context: Context, sspId: String, adSettings: AdSettings?) {
        if (sspId == "13" && adSettings != null) {
            try {
                // Clicks are always counted; a new sync starts when the last one is more than an hour old.
                val counter = synchronized(inHouseStats.counters) {
                    inHouseStats.counters.firstOrNull { it.adSettingsId == adSettings.id } ?: AdCounter(adSettings.id).also { inHouseStats.counters.add(it) }
                }
                // The increment happens after the counter lock is released.
                counter.clicks++
                val now = System.currentTimeMillis()
                if (AdCacheManager.timings.lastSyncTime < now - 3_600_000L) {
                    NetworkMonitor(context, ConnectionOptions(context, false, true))
                }
            } catch (ex: Throwable) {
                reportFailure(ex, "SET_CLICK_DATA_EXCEPTION")
            }
        }
    }

    fun recordRevenue(adUnitId: String, sspId: String, revenue: Double) {
        if (adUnitId.isEmpty()) return
        try {
            val dateKey = AdCacheManager.getUtcDateString()
            val group = findGroup(dateKey) ?: return
            val adUnit = findUnit(group, adUnitId) ?: return

            adUnit.revenue += revenue
            // `revenueCount` counts events, so the average is revenue divided by count. For
            // example, 0.02 and 0.04 give 0.06 over 2, an average of 0.03.
            adUnit.revenueCount++

            val ssp = findSsp(adUnit, sspId) ?: return
            // The SSP totals are updated only when the SSP entry exists, after the unit totals
            // have already been changed.
            ssp.revenue += revenue
            ssp.revenueCount++
        } catch (ex: Throwable) {
            reportFailure(ex, "SET_REVENUE_DATA_EXCEPTION")
        }
    }

    // endregion
}
