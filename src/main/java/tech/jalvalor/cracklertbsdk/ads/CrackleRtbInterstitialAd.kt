/*
 * Wraps one full-screen interstitial ad, either HTML markup or a VAST video, from loading through
 * display. A load call fills adm, bidResponse and vastData from passed-in markup, from the head of
 * AdCounters.cachedBids, or from a background coroutine. loadMarkup or handleLoadedBid then marks
 * the ad ready, stamps adFetchedAt in epoch seconds and reports success to the listener. show
 * branches on isVast: VAST ads launch ShowFullScreenVideo through the main-thread handler, and
 * markup ads go to AdHtmlRenderer. The load shortcuts and both display paths check adReady,
 * adFetchedAt and ttlSeconds, the state shared between loading and showing.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.manager.TrackingManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.domain.utils.ErrorConstants
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.MimeTypes
import tech.jalvalor.cracklertbsdk.vast.PrivacyIcon
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.VastAd

class CrackleRtbInterstitialAd {
    var context: Context? = null
    var adListener: CrackleRtbInterstitialAdListener? = null
    /**
     * Internal alias delegated to adListener, so reading or writing either name touches the same
     * field.
     */
    internal var listener by ::adListener
    var vastData: VastAd? = null
    var privacyIcons: MutableList<PrivacyIcon>? = null
    var adUnitId: String = ""
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Set true when a load completes; together with adFetchedAt and ttlSeconds it gates the
     * cached-load shortcuts and each display path.
     */
    val adReady = AtomicBoolean(false)
    val adLoading = AtomicBoolean(false)
    val loading get() = adLoading
    val adRendering = AtomicBoolean(false)
    /**
     * Epoch seconds of the last successful load, reset to 0 when a display finds the ad expired.
     */
    var adFetchedAt = 0L
    val loadTime get() = adFetchedAt
    /**
     * Lifetime of a loaded ad in seconds; replaced by bidResponse.expiryTime when the bid supplies
     * one, otherwise the previous value stays.
     */
    var ttlSeconds: Int = 3600
    var adm = ""
    var demandPartner = ""
    var impressionId = ""
    val logKey get() = impressionId
    var adHtmlRenderer: AdHtmlRenderer? = null
    var weakActivity: WeakReference<Activity>? = null
    private var sdkVer = "2.2.68"
    var impressionTrackers: MutableList<String> = ArrayList()
    val firingImpressionTrackers = AtomicBoolean(false)
    val deviceInfo = (" Manufacturer: " + Build.MANUFACTURER + " Brand: " + Build.BRAND + " Model: " +
            Build.MODEL + " Device: " + Build.DEVICE + " Product: " + Build.PRODUCT + " OS Version: " +
            Build.VERSION.RELEASE + " ").trimIndent()

    /**
     * Binds the ad unit id that load(context, floorPrice) requires to be non-empty.
     */
    constructor(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    constructor()

    /**
     * Finishes a markup (non-VAST) load: builds the HTML renderer from adm, marks the ad ready and
     * reports price and currency, which fall back to 0.0 and an empty currency when there is no
     * bidResponse.
     */
    fun loadMarkup() {
        try {
            // context must already be set by load; a null context throws here and is reported as
            // error 1001, with the markup sent to the error log.
            adHtmlRenderer = AdHtmlRenderer(context!!, adm)
            adReady.set(true)
            adFetchedAt = System.currentTimeMillis() / 1000
            ttlSeconds = bidResponse?.expiryTime ?: ttlSeconds
            adListener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )
        } catch (e: Throwable) {
            adListener?.onAdLoadFailed(AdError(1001, e.message.toString()))
            TrackingManager.logError(
                impressionId, "Sdk Ver: $sdkVer \n" +
                        "Adm is \n " +
                        "$adm\n" +
                        "Error Is: ${e.message}", demandPartner
            )
        }
    }

    val isReady: Boolean
        get() = adReady.get()

    fun setListener(listener: CrackleRtbInterstitialAdListener) {
        try {
            adListener = listener
        } catch (e: Throwable) {
        }
    }

    /**
     * Loads from markup supplied by the caller rather than from a bid request.
     */
    fun load(context: Context, adm: String) {
        try {
            // Freshness check: fetched at 1000 with ttl 3600, a call at 4599 gives 3599 < 3600 and
            // reuses the ad, while at 4600 it loads again.
            if (adReady.get() && (System.currentTimeMillis() / 1000) - adFetchedAt < ttlSeconds) {
                // This shortcut reports a fixed 1.0 USD rather than the bid's price.
                adListener?.onAdLoadSucceeded(AdDataFullScreen(1.0, "USD"))
                return
            }
            this.context = context
            this.adm = adm
            // Markup containing a VAST tag is parsed on the IO dispatcher by loadInterstitialAd;
            // anything else is treated as HTML and clears isVast so show takes the renderer path.
            if (adm.contains("<VAST ")) {
                CoroutineScope(Dispatchers.IO).launch {
                    loadInterstitialAd(this@CrackleRtbInterstitialAd, this)
                }
            } else {
                isVast.set(false)
                loadMarkup()
            }
        } catch (e: Throwable) {
            adListener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    /**
     * Display entry point: VAST ads go through displayAd, while markup ads are checked for
     * freshness here and rendered directly.
     */
    fun show(activity: Activity) {
        if (isVast.get()) {
            displayAd(activity)
        } else {
            try {
                if (adReady.get() && (System.currentTimeMillis() / 1000) - adFetchedAt < ttlSeconds) {
                    weakActivity = WeakReference(activity)
                    // The event handler is attached before display so renderer callbacks reach
                    // this ad's listener.
                    adHtmlRenderer?.eventHandler = InterstitialAdEventHandler(this)
                    adHtmlRenderer?.display(activity)
                } else {
                    // An expired ad is cleared so the next load fetches again instead of taking
                    // the cached shortcut.
                    adReady.set(false)
                    adFetchedAt = 0
                    adListener?.onAdFailedToDisplay("Ad Expired Error")
                    TrackingManager.logError(
                        impressionId, "Sdk Ver: $sdkVer Ad Expired Error",demandPartner
                    )
                }
            } catch (e: Throwable) {
                adListener?.onAdFailedToDisplay(e.message ?: "")
            }
        }
    }

    var vastTracks: MutableList<CompanionAd>? = null
    val clickLink = ""
    val skipLink = ""
    val endLink = ""
    var bidResponse: BidResponse? = null
    /**
     * Starts true; only the non-VAST branch of load(context, adm) clears it, which is what sends
     * show to the HTML renderer.
     */
    val isVast: AtomicBoolean = AtomicBoolean(true)
    /**
     * Bid-based load: returns early with the current bid if still fresh, then requires an
     * initialized SDK and a non-empty ad unit id, reporting the matching ErrorConstants failure
     * otherwise.
     */
    fun load(context: Context, floorPrice: Double) {
        try {
            if (adReady.get() && (System.currentTimeMillis() / 1000) - adFetchedAt < ttlSeconds) {
                adListener?.onAdLoadSucceeded(
                    AdDataFullScreen(
                        bidResponse?.price ?: 0.0,
                        bidResponse?.cur ?: "USD"
                    )
                )
                return
            }

            if (!CrackleRtbSdk.isInitialized.get()) {
                adListener?.onAdLoadFailed(ErrorConstants.SDK_NO_INITIALIZED)
                return
            }

            if (adUnitId.isEmpty()) {
                adListener?.onAdLoadFailed(ErrorConstants.AD_UNIT_NOT_INITIALIZED)
                return
            }
            this.context = context
            // Cached bids are taken first in, first out; the head is removed so later loads do not
            // take the same bid.
            if (AdCounters.cachedBids.isNotEmpty()) {
                val adData = AdCounters.cachedBids.removeAt(0)
                bidResponse = adData.bidResponse
                adm = bidResponse?.adm ?: ""
                demandPartner = bidResponse?.demandPartner ?: ""
                // The impression id used as the logging key is AdCounters.computeHash of the
                // impression tracker, or of an empty string when the bid has none.
                impressionId = AdCounters.computeHash(bidResponse?.impressionTracker ?: "")
                vastData = adData.vastData
                handleLoadedBid()
            } else {
                // Otherwise the network load runs in the process-wide lifecycle scope on the IO
                // dispatcher, so it is not bound to any activity.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    LoadAdCoroutine(context, this@CrackleRtbInterstitialAd, floorPrice)
                }
            }
        } catch (e: Throwable) {
            adListener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    fun prepareAd() = handleLoadedBid()

    /**
     * Marks the bid ready and notifies the listener first, then orders the VAST media files,
     * companion ads and privacy icons by preferred MIME type; any exception is swallowed after the
     * success callback has fired.
     */
    fun handleLoadedBid() {
        try {
            adReady.set(true)
            adFetchedAt = System.currentTimeMillis() / 1000
            ttlSeconds = bidResponse?.expiryTime ?: ttlSeconds
            adListener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )
            // Order media files, companion ads and privacy icons by preferred MIME type
            val mediaCreative = vastData?.trackingEvents
            val mediasFiles = mediaCreative?.mediaFiles
            val mediaPriority = MimeTypes.priorityOrder
            // Maps each MIME type to its index in the priority list, so a lower number means more
            // preferred.
            val priority = mediaPriority.mapIndexed { index, mime -> mime to index }.toMap()
            // Unknown MIME types rank Int.MAX_VALUE and sort last, and ties go to lower bitrate:
            // with priority [A, B], files (B,500), (A,900), (X,100) sort as A, B, X.
            val sortedMedia = mediasFiles?.sortedWith(
                compareBy(
                    { file -> priority.getOrDefault(file.mimeType, Int.MAX_VALUE) },
                    { file -> file.bitrate }
                )
            )
            val urlMedia = sortedMedia?.firstOrNull()
            val companionAdsPriority = MimeTypes.supportedTypes
            val companionPriority =
                companionAdsPriority.mapIndexed { index, mime -> mime to index }.toMap()
            // Companion ads use the supported-types list as their ranking; unlisted types sort
            // last.
            val tracks =
                vastData?.companionAds?.sortedWith(compareBy { track ->
                    companionPriority.getOrDefault(track.mimeType, Int.MAX_VALUE)
                })
            vastTracks = tracks?.toMutableList()
            val privacyPriority = MimeTypes.supportedTypes
            val privacy =
                privacyPriority.mapIndexed { index, mime -> mime to index }.toMap()
            val iconFiles =
                vastData?.privacyIcons?.sortedWith(compareBy { file ->
                    privacy.getOrDefault(file.mimeType, Int.MAX_VALUE)
                })
            privacyIcons = iconFiles?.toMutableList()
            if (companionAdsPriority.contains(vastTracks?.getOrNull(0)?.mimeType)) {
                if (vastTracks?.getOrNull(0)?.staticResourceUrl != null && vastTracks?.getOrNull(0)?.staticResourceUrl != "") {
                    val urlCompanion = vastTracks!![0]
                    val urlStaticResource = urlCompanion.staticResourceUrl!!
                }
            }
            if (privacyIcons?.getOrNull(0)?.clickThroughUrl != null) {
                val iconUrl = privacyIcons?.getOrNull(0)!!
                val iconCheck = iconUrl.clickThroughUrl!!
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Shows a loaded VAST ad if it is still within ttlSeconds; otherwise it clears readiness and
     * reports "Ad Expired Error".
     */
    fun displayAd(activity: Activity) {
        try {
            if (adReady.get() && (System.currentTimeMillis() / 1000) - adFetchedAt < ttlSeconds) {
                weakActivity = WeakReference(activity)
                // Posting to the main looper makes the activity launch run on the UI thread
                // whatever thread called show.
                uiHandler.post {
                    startVideoActivity(activity, this@CrackleRtbInterstitialAd)
                }
            } else {
                adReady.set(false)
                adFetchedAt = 0
                adListener?.onAdFailedToDisplay("Ad Expired Error")
                TrackingManager.logError(
                    impressionId,
                    "Sdk Ver: $sdkVer Ad Expired Error",
                    demandPartner
                )
            }
        } catch (e: Throwable) {
            adListener?.onAdFailedToDisplay(e.message ?: "")
            TrackingManager.logError(
                impressionId, "Sdk Ver: $sdkVer \n" +
                        "Adm is \n " +
                        "$adm\n" +
                        "Error Is: ${e.message}", demandPartner
            )
        }
    }

    companion object {
        /**
         * Launches the full-screen video activity with the parsed VAST data and the current screen
         * orientation as extras, and hands it the link fields through static fields of
         * ShowFullScreenVideo.
         */
        private fun startVideoActivity(
            activity: Activity, vastAd: CrackleRtbInterstitialAd
        ) {
            val intent = Intent(activity, ShowFullScreenVideo::class.java).apply {
                putExtra("vast_data", vastAd.vastData)
                putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)
            }
            if (vastAd.clickLink != "") {
                ShowFullScreenVideo.videoBase64 = vastAd.clickLink
            }
            if (vastAd.skipLink != "") {
                ShowFullScreenVideo.privacyImageBase64 = vastAd.skipLink
            }
            if (vastAd.endLink != "") {
                ShowFullScreenVideo.sharedPayload = vastAd.endLink
            }
            // The listener is a static field, so each launch replaces the handler left by any
            // earlier ad.
            ShowFullScreenVideo.adListener = InterstitialAdEventHandler(vastAd)
            activity.startActivity(intent)
        }
    }
}
