/*
 * Keeps one shared ad cache for the process: a locked list of cached ads, SSP objects stored by
 * name, a config, and a background handler that removes ads when they expire. scheduleExpiryCheck
 * cancels any pending check and posts one task timed for the earliest expiry. When that task runs,
 * removeExpiredAds drops every expired entry. It destroys each entry's banner or native ad through
 * the SSP stored under the entry's sspName, asks AdUnitHelper to load a new ad for that unit, and
 * then schedules the next check. Other helpers pick an ad unit config for a format and key, check
 * whether a unit has room for another cached ad, and build the key-value Bundle sent with a
 * request. Several one-line members only forward to these helpers.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.telephony.TelephonyManager
import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.random.Random
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ssp.SSP

object AdCacheManager {

    var config: AdConfig = ConfigLoader.defaultConfig()
    var counters: AdCacheStore = AdCacheStore()
    var timings: CacheTimings = CacheTimings()
    var flags: GamParameters = GamParameters(false, false)
    var defaultKey: String = "default"

    /**
     * A HandlerThread is started when the object is first used, and every expiry task runs on its
     * looper, off the caller's thread.
     */
    val handler = Handler(HandlerThread("CrackleThread").apply { start() }.looper)
    /**
     * Holds the one pending expiry task so that scheduleExpiryCheck can cancel it before posting
     * the next.
     */
    var expiryTask: Runnable? = null

    var contentUrl: String = ""
    /**
     * getAndSet lets only one caller see true, even when several threads build requests at once.
     */
    val firstRequest = AtomicBoolean(true)

    val sspMap: MutableMap<String, SSP> =
        Collections.synchronizedMap(mutableMapOf())

    /**
     * Each entry carries an expiryMillis. Compound reads such as filter, count and minOf are
     * wrapped in synchronized(cacheAd), because the wrapper only locks single calls.
     */
    val cacheAd =
        Collections.synchronizedList(mutableListOf<CachedAd>())

    val pendingAds =
        Collections.synchronizedList(mutableListOf<CachedAd>())

    val adSlots =
        Collections.synchronizedMap(mutableMapOf<String, Int>())

    val valueRef = AtomicReference("")

    // Returns the text after [key] in the first "~~~"-separated entry that starts with it, or "".
    fun parseCrackleValue(crackleKey: String, key: String) =
        crackleKey.split("~~~")
            .firstOrNull { it.startsWith(key) }
            ?.substringAfter(key)
            .orEmpty()

    // Same lookup as parseCrackleValue, with "~~~~" as separator.
    fun parseClassPathValue(classPath: String, key: String) =
        classPath.split("~~~~")
            .firstOrNull { it.startsWith(key) }
            ?.substringAfter(key)
            .orEmpty()

    // AES-GCM decryption of a Base64 payload with a Base64 IV.
    fun decryptPayload(payload: String, iv: String): String {
        // The key string's UTF-8 bytes are used as the raw AES key, so the string must encode to
        // 16, 24 or 32 bytes, or init throws.
        val gcm = CryptoKeys.instance.aesKey()
        val secretKey: SecretKey = SecretKeySpec(gcm.toByteArray(Charsets.UTF_8), "AES")

        return Cipher.getInstance("AES/GCM/NoPadding").run {
            // A 128-bit tag is checked. If the payload was altered or the key is wrong, doFinal
            // throws, and the exception reaches the caller.
            init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, Base64.decode(iv, Base64.DEFAULT)))
            String(doFinal(Base64.decode(payload, Base64.DEFAULT)), Charsets.UTF_8)
        }
    }

    /**
     * The date is formatted in UTC whatever the device's zone is, so the day rolls over at UTC
     * midnight.
     */
    fun getUtcDateString() =
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(System.currentTimeMillis()))

    val instance: AdCacheManager get() = this

    val floorStore: AdCacheStore get() = counters

    private val appState = AppState()

    fun appState() = appState

    /**
     * requestInfo and adFormatKey both return findAdUnitInfo. shouldPrefetch and shouldRetry both
     * return hasCapacity.
     */
    fun requestInfo(format: AdFormat, adUnitId: String) = findAdUnitInfo(format, adUnitId)

    fun adFormatKey(adFormat: AdFormat, name: String) = findAdUnitInfo(adFormat, name)

    fun onAdCached(context: Context) = scheduleExpiryCheck(context)

    fun shouldPrefetch(adUnitInfo: AdUnitInfo) = hasCapacity(adUnitInfo)

    fun shouldRetry(adUnitInfo: AdUnitInfo) = hasCapacity(adUnitInfo)

    fun buildRequestInfo(context: Context, ssp: SSP, adUnit: String, floor: Double, seq: String, pc: Boolean) =
        buildRequestBundle(context, ssp, adUnit, floor, seq, pc)

    fun removeExpiredAds(context: Context) {
        // Expired entries are picked under one lock and removed under a second. removeAll matches
        // by equality, so entries added in between stay.
        val expired = synchronized(cacheAd) {
            cacheAd.filter { it.expiryMillis < System.currentTimeMillis() }
        }

        synchronized(cacheAd) {
            cacheAd.removeAll(expired)
        }

        expired.forEach { entry ->
            val ad = entry.ad

            // A banner entry is stored as a List, and only its last element is passed to
            // destroyBannerAd.
            when (ad) {
                is List<*> -> ad.lastOrNull()?.let { synchronized(sspMap) { sspMap[entry.sspName]?.destroyBannerAd(it) } }
            }

            when (ad) {
                is CrackleNativeAd -> synchronized(sspMap) { sspMap[entry.sspName]?.destroyNativeAd(ad) }
            }

            // One new load is started for each expired entry, for that entry's own ad unit.
            AdUnitHelper.loadAdByType(entry.adUnitInfo, context)
        }

        // Rescheduling times the next check for the earliest remaining expiry. If the cache is now
        // empty, no task is posted.
        scheduleExpiryCheck(context)
    }

    fun hasCapacity(adUnitInfo: AdUnitInfo): Boolean {
        synchronized(cacheAd) {
            val currentCount = cacheAd.count {
                it.adUnitInfo.format == adUnitInfo.format &&
                        it.adUnitInfo.adUnitId == adUnitInfo.adUnitId
            }
            // Counts cached ads with the same format and adUnitId. Example: with maxCachedAds 2,
            // one match gives true and two give false. A limit of 0 always gives false.
            return adUnitInfo.maxCachedAds > currentCount
        }
    }

    // Prefers the unit whose id matches [key] in its fourth-from-last and last "_" parts.
    fun findAdUnitInfo(adFormat: AdFormat, key: String?): AdUnitInfo {
        // units.first() throws when no unit has this format. That is reported, and an empty
        // AdUnitInfo() is returned.
        return try {
            val units = config.adUnits.filter { it.format == adFormat.name }

            when {
                key.isNullOrEmpty() -> units.first()
                else -> {
                    // Example: key "p_q_r_s_t" has fourth-from-last part "q" and last part "t", so
                    // it matches unit "x_q_y_z_t". Either id needs at least four parts. When
                    // nothing matches, the first unit of the format is used.
                    val parts = key.split("_")
                    units.firstOrNull {
                        val unitParts = it.adUnitId.split("_")
                        unitParts.size >= 4 &&
                                parts.size >= 4 &&
                                unitParts[unitParts.size - 4] == parts[parts.size - 4] &&
                                unitParts.last() == parts.last()
                    } ?: units.first()
                }
            }
        } catch (t: Throwable) {
            ErrorReporter2.reportError(t.stackTraceToString(), "GET_AD_UNIT_INFO_EXCEPTION")
            AdUnitInfo()
        }
    }

    fun buildRequestBundle(
        context: Context,
        ssp: SSP,
        adUnit: String,
        floor: Double,
        seq: String,
        pc: Boolean
    ): Bundle {
        val bundle = Bundle()

        // Without key-value support the empty bundle is returned before firstRequest is touched.
        if (!ssp.canPassKeyValueInReporting()) return bundle

        bundle.putString("seq", seq)
        bundle.putString("v", "1.1.6")
        // Buckets the user id from 1 to 100. Example: hash -257 gives abs 257, 257 % 100 = 57,
        // plus 1 = 58.
        bundle.putString("uid", (Math.abs(AdStats.session.userId.hashCode()) % 100 + 1).toString())
        bundle.putString("x", AdStats.session.userId)
        // nextInt's upper bound is exclusive, so rn is between 1 and 100.
        bundle.putString("rn", Random.nextInt(1, 101).toString())
        bundle.putString("ex", config.experiment)
        bundle.putString("pc", if (pc) "1" else "0")

        // Falls back to "default" when the telephony service is missing or reports an empty
        // country ISO.
        val country = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkCountryIso
            .orEmpty()
            .ifEmpty { "default" }

        bundle.putString("cn", country)

        if (AdManager.adUnitId.isNotEmpty()) {
            bundle.putString("cs", AdManager.adUnitId)
        }

        // getAndSet runs before the ad-unit check. The flag is therefore spent on the first bundle
        // past the SSP check even when that unit's path excludes it, and then no cohort is ever
        // sent.
        if (firstRequest.getAndSet(false) && !adUnit.contains("/NETWORK_CODE/default/")) {
            bundle.putString("co", config.cohort.toString())
        }

        // Floor price in cents, rounded up.
        if (floor > 0) {
            // The floor in cents, rounded up. Example: 1.234 gives 123.4, which rounds up to 124.
            // Subtracting 1e-9 keeps a value like 1.23, whose product may land a hair above 123,
            // at 123 instead of 124.
            bundle.putString("pf", ceil(floor.times(100).minus(1e-9)).toInt().toString())
        }

        if (config.sendRequestAgent && AdManager.placementId.isNotEmpty()) {
            bundle.putString("request_agent", AdManager.placementId)
        }

        // Mode "0" sends nothing and "1" sends the stored contentUrl. Any other mode string is
        // itself sent as the URL.
        val contentUrlValue = when (config.contentUrlMode) {
            "0" -> ""
            "1" -> contentUrl
            else -> config.contentUrlMode
        }

        if (contentUrlValue.isNotEmpty()) {
            bundle.putString("content_url", contentUrlValue)
        }

        return bundle
    }

    // Posts a cleanup for the earliest expiry among the cached ads.
    fun scheduleExpiryCheck(context: Context) {
        try {
            // Cancelling first keeps at most one task from this path waiting on the handler.
            expiryTask?.let { handler.removeCallbacks(it) }

            // The return inside synchronized exits the whole function when the cache is empty. The
            // cancelled task is then not replaced.
            val nextExpiry = synchronized(cacheAd) {
                // Ads already past expiry stay cached here, so the check below runs at once and
                // removeExpiredAds destroys and reloads them.

                if (cacheAd.isEmpty()) return
                cacheAd.minOf { it.expiryMillis }
            }

            // Example: an expiry 5000 ms in the past gives delay 0, so cleanup runs at once.
            val delay = (nextExpiry - System.currentTimeMillis()).coerceAtLeast(0L)
            val task = Runnable {
                removeExpiredAds(context)
            }

            expiryTask = task
            handler.postDelayed(task, delay)

        } catch (t: Throwable) {
            // Errors are reported, not rethrown. If one occurs after the cancel, no expiry check
            // stays scheduled.
            ErrorReporter2.reportError(t.stackTraceToString(), "EXPIRY_ADS_EXCEPTION")
        }
    }
}
