package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import kotlin.math.pow
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleFullScreenActivity
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

object AdManager {

    // Returns true unless the shared config has its disabled flag set.
    fun isEnabled(): Boolean =
        SdkConfig.run { synchronized(config) { !config.disabled } }

    // Decodes the encrypted parameter string into the SDK flags and starts the
    // network monitor when required.
    fun loadConfig(context: Context, string: String) {
        try {
            // A null parse returns before anything is touched, so the flags from earlier calls
            // stay in force. The same holds for every early return below.
            val payload = BidMatcher.parseGamParameter(string) ?: return
            val (nonce, enc) = BidMatcher.splitTrailingToken(payload)
            // Decryption needs both the nonce and the ciphertext. If either part of the split is
            // empty, the payload is dropped.
            if (nonce.isEmpty() || enc.isEmpty()) return

            val dec = SdkConfig.decryptPayload(enc, nonce)
            // A payload that decrypts to an empty JSON object leaves the current flags in place.
            if (dec == "{}") return

            // Replaces the whole flags object, not individual fields.
            SdkConfig.flags = JsonProvider.json.decodeFromString(GamParametersSerializer, dec)

            // The flags are nullable, so a null value counts as off.
            if (SdkConfig.flags.nonPersonalizedAds == true) {
                ErrorReporter2.initialize(context)
            }

            val isChildDirected = SdkConfig.flags.childDirected == true

            // Without the second flag, go on only when some stats entry has a non-zero count.
            if (!isChildDirected &&
                AdStats.inHouseStats.stats.none { it.impressions != 0 || it.clicks != 0 }) return

            // The monitor is constructed only for its side effects, and the instance is not kept.
            NetworkMonitor(
                context,
                ConnectionOptions(
                    context,
                    isChildDirected,
                    false
                )
            )
        } catch (e: Throwable) {
            // Parse, decrypt and JSON errors are reported here and never reach the caller.
            ErrorReporter2.reportError(e.stackTraceToString(), "INTERACTION_GAM_EXCEPTION")
        }
    }
    // Exponential delay in milliseconds, capped at 2^6 * 2000.
    fun getRetryDelay(attempt: Int) = 2.0.pow(minOf(6, attempt)).toLong() * 2000L

    // Adds an SSP to the mapping of SSP names to SSP instances.
    fun addSsp(ssp: SSP) {
        sspMap.apply {
            // Locks on the map itself so concurrent adds don't interleave. A second SSP with the
            // same name replaces the first.
            synchronized(this) {
                this[ssp.name] = ssp
            }
        }
    }

    // Caches an ad in a synchronized list and sorts the cache if needed.
    fun cacheAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat,
        ad: Any,
        millis: Int,
        name: String,
        ssp: CrackleAd,
        coreIdentifier: String
    ) {
        try {
            val expirationTime =
                System.currentTimeMillis() + millis * 60 * 1000 // the offset is given in minutes
            // Only ad unit "13" carries a schedule id, at index 1 of a list of at least two. If no
            // timing matches, settings is null.
            val settings = if (adUnitId == "13" && ad is List<*> && ad.size >= 2) {
                val scheduleId = ad[1]

                synchronized(SdkConfig.timings) {
                    SdkConfig.timings.items.find { it.id == scheduleId }
                }

            } else {
                null
            }

            SdkConfig.run {
                synchronized(cacheAd) {
                    cacheAd.add(
                        CachedAd(
                            adUnitId,
                            adFormatKey(adFormat, name),
                            ad,
                            expirationTime,
                            ssp,
                            settings,
                            coreIdentifier
                        )
                    )

                    // Re-sorts after each add so the cache always follows CacheAdComparator order.
                    if (cacheAd.size > 1) {
                        cacheAd.sortWith(CacheAdComparator())
                    }
                }

                // Called after the cacheAd lock is released.
                onAdCached(context)
            }
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e.stackTraceToString(), "GETTING_AD_EXCEPTION")
        }
    }

    // Removes cached entries for the given core identifier after an ad impression.
    fun removeReturnedCacheAd(coreIdentifier: String) {
        // An empty identifier never removes anything.
        if (coreIdentifier.isEmpty()) return

        try {
            SdkConfig.run {
                synchronized(pendingAds) {
                    val iterator = pendingAds.iterator()
                    // Uses an explicit iterator so entries can be removed during the walk. Every
                    // entry with a matching identifier goes, not just the first.
                    while (iterator.hasNext()) if (iterator.next().coreIdentifier == coreIdentifier) iterator.remove()
                }
            }
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e.stackTraceToString(), "IMPRESSION_AD_EXCEPTION")
        }
    }

    // Updates the default key when it changes to a supported value.
    fun updateRegion(context: Context, region: String) {
        // The comparison ignores case, and only regions in FloorPriceSsps.regions are accepted.
        // The stored key keeps the caller's casing.
        if (region.isNotEmpty() && SdkConfig.defaultKey.lowercase(Locale.ROOT) != region.lowercase(Locale.ROOT) && (FloorPriceSsps.regions.contains(region.lowercase(Locale.ROOT)))
        ) {
            SdkConfig.defaultKey = region
            // The reporter is re-initialized only when the key actually changes.
            ErrorReporter2.initialize(context)
        }
    }

    // Caches a native GAM ad from the SSP in the shared list.
    fun cacheGamNativeAd(
        crackleAdLoader: CrackleAdLoader,
        crackleNativeAd: CrackleNativeAd
    ) {
        try {
            synchronized(CrackleGamNativeAdView.cacheNativeAd) {
                CrackleGamNativeAdView.cacheNativeAd
                    .add(Pair(crackleAdLoader, crackleNativeAd))
            }
        } catch (e: Throwable) {
            ErrorReporter2.reportError(e.stackTraceToString(), "GAM_NATIVE_AD_FROM_SSP_EXCEPTION")
        }
    }

    // Logs exceptions from SSPs for tracking.
    fun logSspException(message: String, details: String) {
        ErrorReporter2.reportError(message, "SSP_EXCEPTION", details)
    }

    // Shows a full-screen ad by starting the CrackleFullScreenActivity.
    fun showFullScreenAd(
        activity: Activity,
        viewGroup: ViewGroup,
        crackleAdListener: CrackleAdListener,
        adDurationInSec: Int,
        adToDestroy: Any,
        sspName: String,
        crackleUserRewardListener: CrackleUserRewardListener?
    ) {
        // The activity reads these static fields, so they must be set before it starts. The view
        // and ad are held weakly so they can still be collected.
        CrackleFullScreenActivity.adViewReference = WeakReference(viewGroup)
        CrackleFullScreenActivity.crackleAdListener = crackleAdListener
        CrackleFullScreenActivity.crackleUserRewardListener = crackleUserRewardListener
        CrackleFullScreenActivity.adToDestroy = WeakReference(adToDestroy)
        CrackleFullScreenActivity.adDurationInSec = adDurationInSec
        CrackleFullScreenActivity.sspName = sspName

        activity.startActivity(
            Intent(activity, CrackleFullScreenActivity::class.java)
        )
    }

    var adUnitId = ""

    fun setPlatform(platform: String) {
        adUnitId = platform
    }

    var placementId = ""

    var sspMap: MutableMap<String, SSP> = Collections.synchronizedMap(mutableMapOf())
}
