/*
 * Chooses which ad unit ID to request for an ad slot and starts loading an ad by its format. For
 * ordinary networks, getAdUnitIds supplies the ID list, and pickMultipleAdUnitId rotates through
 * it when there are several IDs. For networks listed in FloorPriceSsps, the list from
 * getFloorPriceConfig is cut into fixed-length buckets and the floor price picks the bucket. The
 * rotation position lives in SdkConfig.adSlots and the in-house settings in SdkConfig.timings,
 * each read under a lock on that object. Errors are reported to ErrorReporter and turned into an
 * empty ID, false or null instead of being thrown.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import kotlin.math.ceil
import kotlin.math.min
import kotlin.random.Random
import tech.jalvalor.core_sdk.ads.SspAdLoader2
import tech.jalvalor.core_sdk.ads.AdLoader2
import tech.jalvalor.core_sdk.ads.SspAdLoader
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.RewardedAdLoader
import tech.jalvalor.core_sdk.ads.SspRewardedLoader

internal object AdUnitHelper {

    // ── Ad Unit ID selection ──────────────────────────────────────────────────

    fun getFloorPriceAdUnitId(
        ad: AdUnit, context: Context, sspName: String,
        floorPrice: Double, isFsn: Boolean = false, isInterstitial: Boolean = false
    ): String {
        return try {
            // The lookup key is the network name plus "FSN" or "I", and isFsn wins when both flags
            // are set; the plain sspName still decides which branch runs.
            var sspNameJsonKey = sspName
            if (isFsn) sspNameJsonKey += "FSN"
            else if (isInterstitial) sspNameJsonKey += "I"

            if (!FloorPriceSsps.sspNames.contains(sspName)) {
                val adUnitIds = getAdUnitIds(ad, context, sspNameJsonKey)
                // An empty list means this network has no ID; a single ID skips rotation.
                if (adUnitIds.isEmpty()) return ""
                return if (adUnitIds.size == 1) adUnitIds[0]
                else pickMultipleAdUnitId(ad, sspNameJsonKey, adUnitIds)
            } else {
                val (adUnitIdsString, groupSize, bucketSizeDefault) = getFloorPriceConfig(sspNameJsonKey, ad)
                // Empty entries left by stray commas are dropped before counting.
                val adUnitIds = adUnitIdsString.split(",").filter { it.isNotEmpty() }
                if (adUnitIds.isEmpty()) return ""
                if (adUnitIds.size == 1) return adUnitIds[0]

                // bucketSize holds the number of whole buckets, each bucketSizeDefault long, so
                // IDs past the last whole bucket are never chosen: 13 IDs with a length of 3 give
                // 4 buckets, and the 13th ID is unused.
                val bucketSize = adUnitIds.size / bucketSizeDefault
                // The floor is converted to cents and rounded up; the 1e-9 stops a value that
                // floating-point error puts just above a whole cent from rounding up to the next
                // cent.
                val requiredBucketNumber = ceil(floorPrice * 100 - 1e-9).toInt()
                // Each bucket covers groupSize cents, so all buckets together reach bucketSize *
                // groupSize cents; a higher floor yields no ID.
                if (bucketSize * groupSize < requiredBucketNumber) return ""

                // Worked case: 12 IDs, a bucket length of 3, groupSize 2 and floor 0.05 give 4
                // buckets and 5 cents needed; the bucket is ceil(5/2 - 1) = 2, so IDs 6 to 8 are
                // rotated. A zero floor gives -1, which is lifted to bucket 0.
                val bucket = min(
                    ceil(ceil(floorPrice * 100 - 1e-9) / groupSize - 1).toInt(), bucketSize - 1
                ).coerceAtLeast(0)

                // All buckets of one network share a single rotation counter, because the key does
                // not include the bucket.
                return pickMultipleAdUnitId(
                    ad, sspNameJsonKey,
                    adUnitIds.subList(bucket * bucketSizeDefault, (bucket + 1) * bucketSizeDefault)
                )
            }
        } catch (t: Throwable) {
            ErrorReporter.reportError(
                t.stackTraceToString(),
                "GET_FLOOR_PRICE_AD_UNIT_EXCEPTION"
            )
            ""
        }
    }

    /**
     * Applies the same bucket arithmetic as getFloorPriceAdUnitId, but looks up only the plain
     * sspName key and has no single-ID shortcut.
     */
    fun isFloorPriceAvailable(ad: AdUnit, context: Context, sspName: String, floorPrice: Double): Boolean {
        return try {
            if (!FloorPriceSsps.sspNames.contains(sspName))
                return getAdUnitIds(ad, context, sspName).isNotEmpty()
            else {
                val (adUnitIdsString, groupSize, bucketSizeDefault) = getFloorPriceConfig(sspName, ad)
                val adUnitIds = adUnitIdsString.split(",").filter { it.isNotEmpty() }
                if (adUnitIds.isEmpty()) return false

                val bucketSize = adUnitIds.size / bucketSizeDefault
                val requiredBucketNumber = ceil(floorPrice * 100 - 1e-9).toInt()
                return bucketSize * groupSize >= requiredBucketNumber
            }
        } catch (t: Throwable) {
            ErrorReporter.reportError(
                t.stackTraceToString(),
                "IS_FLOOR_PRICE_AD_UNIT_EXCEPTION"
            )
            false
        }
    }

    // ── Format-based ad loading ───────────────────────────────────────────────

    fun loadAdByType(adUnit: AdUnit, context: Context) {
        // Formats not matched below are ignored; grouped formats reach the shared loaders as a
        // one-element list.
        when (val format = BidMatcher.adFormatFromName(adUnit.formatName)) {
            is AdFormat.I ->
                CrackleInterstitialAd.loadAdWithDefaults(context, adUnit)

            is AdFormat.R ->
                RewardedAdLoader.loadRewardedAd(context, adUnit)

            is AdFormat.RI ->
                SspRewardedLoader.loadRewardedAd(context, adUnit)

            is AdFormat.AO ->
                SspAdLoader.loadAdWithDefaults(context, adUnit)

            is AdFormat.N ->
                SspAdLoader2.loadAdsWithDefaults(
                    context, adUnit
                )

            is AdFormat.AU, is AdFormat.LeU, is AdFormat.U,
            is AdFormat.CU, is AdFormat.LU,
            is AdFormat.RU ->
                SspAdLoader2.loadAdFormatsWithDefaults(
                    context, listOf(format), adUnit
                )

            is AdFormat.AB, is AdFormat.B, is AdFormat.CB,
            is AdFormat.LB, is AdFormat.LeB, is AdFormat.RB ->
                AdLoader2.loadAdWithDefaults(
                    context, listOf(format), adUnit
                )

            else -> {}
        }
    }

    // ── In-house ad helpers ───────────────────────────────────────────────────

    fun shouldRefreshInHouse(ad: AdUnit): Boolean {
        // A refresh is considered only when floorRatio is below 1. The interval is cacheHours in
        // milliseconds, so 6 hours is 21,600,000 ms since the last recorded refresh. This method
        // does not update that timestamp.
        if (ad.floorRatio < 1) {
            val now = System.currentTimeMillis()
            val interval = SdkConfig.config.cacheHours * 60L * 60L * 1000L
            if (now - SdkConfig.counters.lastInHouseRefresh >= interval) return true
        }
        return false
    }

    fun getInHouseInfo(ad: AdUnit, floorPrice: Double): AdSettings? {
        return try {
            val now = System.currentTimeMillis()

            // The filter runs under the timings lock. The global flag and the tag "13" test the ad
            // unit, not the setting, so if either fails no setting qualifies. A bidFloor of 0
            // accepts any floor price.
            val eligible = synchronized(SdkConfig.timings) {
                SdkConfig.timings.adSettings.filter {
                    SdkConfig.flags.inHouseEnabled == true &&
                    ad.tags.contains("13") &&
                    (it.bidFloor >= floorPrice || it.bidFloor == 0.0) &&
                    ad.adUnitId.contains(it.matchKey) &&
                    it.startTime < now && it.endTime > now &&
                    !FrequencyCapManager.isInHouseFrequencyCapped(it)
                }
            }

            if (eligible.isNotEmpty()) {
                // Weighted pick: with weights 1 and 3, random falls in [0, 4); a value up to 1
                // picks the first setting and anything above picks the second. If all weights are
                // 0, random is 0 and the first setting is returned.
                val totalWeight = eligible.sumOf { it.weight }
                val random = Math.random() * totalWeight
                var cumulative = 0
                for (setting in eligible) {
                    cumulative += setting.weight
                    if (random <= cumulative) return setting
                }
            }
            null
        } catch (t: Throwable) {
            ErrorReporter.reportError(
                t.stackTraceToString(), "GET_IN_HOUSE_INFO_EXCEPTION"
            )
            null
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    fun pickMultipleAdUnitId(ad: AdUnit, sspName: String, ids: List<String>): String {
        // Rotation state is keyed per ad unit and network key, and it persists across calls.
        val key = ad.adUnitId + "__" + sspName
        return synchronized(SdkConfig.adSlots) {
            try {
                // The first use starts at a random index, and each later call steps forward and
                // wraps. A stored position can exceed a shorter list, so the read is clamped: a
                // stored 5 with 3 IDs returns ids[2] and stores 0.
                val currentPos = SdkConfig.adSlots[key] ?: ids.indices.random()
                SdkConfig.adSlots[key] = (currentPos + 1) % ids.size
                ids[min(currentPos, ids.size - 1)]
            } catch (t: Throwable) {
                ErrorReporter.reportError(
                    t.stackTraceToString(),
                    "MULTIPLE_AD_UNIT_ID_PROGRAMMATICALLY_EXCEPTION"
                )
                // On any error, the first ID is returned.
                ids[0]
            }
        }
    }

    /**
     * Maps a network key to candidate IDs. Comma lists drop empty entries, some keys build one ID
     * from the ad's fields with a fixed suffix, and unknown keys fall back to the ad unit's own
     * ID.
     */
    fun getAdUnitIds(ad: AdUnit, context: Context, sspName: String): List<String> {
        return when (sspName) {
            "2" -> ad.ids2.split(",").filter { it.isNotEmpty() }
            "2I" -> ad.ids2I.split(",").filter { it.isNotEmpty() }
            "5" -> ad.ids5.split(",").filter { it.isNotEmpty() }
            "5I" -> ad.ids5I.split(",").filter { it.isNotEmpty() }
            "9" -> listOf(ad.adUnitId)
            "9I" -> ad.ids9I.split(",").filter { it.isNotEmpty() }
            "10" -> listOf(ad.adUnitId + "_1_J")
            "10I" -> ad.ids10I.split(",").filter { it.isNotEmpty() }.map { it + "_JI" }
            "3", "14", "16" -> {
                // When usePackageVersion is set, the host app's versionName is embedded in the ID;
                // if the package lookup fails, 1 is used instead.
                if (SdkConfig.config.usePackageVersion == true) {
                    try {
                        val version = context.packageManager.getPackageInfo(context.packageName, 0)
                        listOf(ad.bannerKey + "_" + version.versionName + "_C")
                    } catch (t: Throwable) {
                        listOf(ad.bannerKey + "_1_C")
                    }
                } else {
                    // Otherwise a campaign number is drawn from minCampaign to maxCampaign
                    // inclusive, so 2 and 4 give "_2_", "_3_" or "_4_". A zero bound, or a minimum
                    // above the maximum, falls back to 1.
                    if (ad.minCampaign == 0 || ad.maxCampaign == 0
                        || ad.minCampaign > ad.maxCampaign) {
                        listOf(ad.bannerKey + "_1_C")
                    } else {
                        listOf(ad.bannerKey + "_" +
                            Random.nextInt(ad.minCampaign, ad.maxCampaign + 1) + "_C")
                    }
                }
            }
            "3I", "14I", "16I" -> {
                // Follows the same version and campaign rules as above, using interstitialKey and
                // the "_CI" suffix.
                if (SdkConfig.config.usePackageVersion == true) {
                    try {
                        val version = context.packageManager.getPackageInfo(context.packageName, 0)
                        listOf(ad.interstitialKey + "_" + version.versionName + "_CI")
                    } catch (t: Throwable) {
                        listOf(ad.interstitialKey + "_1_CI")
                    }
                } else {
                    if (ad.minCampaign == 0 || ad.maxCampaign == 0
                        || ad.minCampaign > ad.maxCampaign) {
                        listOf(ad.interstitialKey + "_1_CI")
                    } else {
                        listOf(ad.interstitialKey + "_" +
                            Random.nextInt(ad.minCampaign, ad.maxCampaign + 1) + "_CI")
                    }
                }
            }
            "3FSN", "14FSN", "16FSN" -> {
                // Follows the same version and campaign rules, using cfKey and the "_CF" suffix.
                if (SdkConfig.config.usePackageVersion == true) {
                    try {
                        val version = context.packageManager.getPackageInfo(context.packageName, 0)
                        listOf(ad.cfKey + "_" + version.versionName + "_CF")
                    } catch (t: Throwable) {
                        listOf(ad.cfKey + "_1_CF")
                    }
                } else {
                    if (ad.minCampaign == 0 || ad.maxCampaign == 0
                        || ad.minCampaign > ad.maxCampaign) {
                        listOf(ad.cfKey + "_1_CF")
                    } else {
                        listOf(ad.cfKey + "_" +
                            Random.nextInt(ad.minCampaign, ad.maxCampaign + 1) + "_CF")
                    }
                }
            }
            else -> listOf(ad.adUnitId)
        }
    }

    /**
     * The size is forced to at least 1 so that callers never divide by zero. Each plain key and
     * its "I" variant share a group and size but have separate ID lists. Unknown keys return no
     * IDs, so callers return an empty ID or false.
     */
    fun getFloorPriceConfig(sspNameJsonKey: String, ad: AdUnit): Triple<String, Int, Int> {
        return when (sspNameJsonKey) {
            "1" -> Triple(ad.ids1, ad.group, ad.size1.coerceAtLeast(1))
            "1I" -> Triple(ad.ids1I, ad.group, ad.size1.coerceAtLeast(1))
            "4" -> Triple(ad.ids4, ad.group4, ad.size4.coerceAtLeast(1))
            "4I" -> Triple(ad.ids4I, ad.group4, ad.size4.coerceAtLeast(1))
            "6" -> Triple(ad.ids6, ad.group6, ad.size6.coerceAtLeast(1))
            "6I" -> Triple(ad.ids6I, ad.group6, ad.size6.coerceAtLeast(1))
            "11" -> Triple(ad.ids11, ad.group11, ad.size11.coerceAtLeast(1))
            "11I" -> Triple(ad.ids11I, ad.group11, ad.size11.coerceAtLeast(1))
            "12" -> Triple(ad.ids12, ad.group12, ad.size12.coerceAtLeast(1))
            "12I" -> Triple(ad.ids12I, ad.group12, ad.size12.coerceAtLeast(1))
            "15" -> Triple(ad.ids15, ad.group15, ad.size15.coerceAtLeast(1))
            "15I" -> Triple(ad.ids15I, ad.group15, ad.size15.coerceAtLeast(1))
            else -> Triple("", 1, 1)
        }
    }
}
