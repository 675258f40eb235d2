/*
 * Loads a full-screen rewarded ad and shows it. The ad can come from a cached bid, a background
 * network load, or markup passed in directly. Markup containing "<VAST " is parsed into vastData
 * and marked loaded by prepareAd, and show then starts the ShowFullScreenVideo activity on the
 * main thread. Other markup, or VAST that fails to parse, switches directPlay off and goes through
 * FullScreenLoader via loadHtmlAd. The loaded flag, loadTime and expiryTime are shared by every
 * load and show path: an ad counts as usable only while fewer than expiryTime seconds have passed
 * since loadTime. Results reach the caller only through the listener, so callbacks fired before
 * setListener are dropped.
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
import kotlin.jvm.internal.Ref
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
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.EntryOrderComparator
import tech.jalvalor.cracklertbsdk.vast.MimeTypes
import tech.jalvalor.cracklertbsdk.vast.PrivacyIcon
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.VastAd

class CrackleRtbRewardedAd {

    internal var listener: CrackleRtbRewardedAdListener? = null
    internal var adUnitId: String = ""
    var fullScreenLoader:FullScreenLoader?= null
    /**
     * Set true by prepareAd and by loadHtmlAd after the loader is built, and cleared when a show
     * attempt finds the ad expired; isReady reads it.
     */
    val loaded = AtomicBoolean(false)
    val unllused = AtomicBoolean(false)
    var vastData: VastAd? = null
    private var vastItems: MutableList<CompanionAd>? = null
    private var vastLinks: MutableList<PrivacyIcon>? = null
    var activityRef: WeakReference<Activity>? = null
    var context: Context? = null
    /**
     * Seconds since the epoch when the ad became loaded; reset to 0 when an expired ad is
     * rejected.
     */
    var loadTime: Long = 0
    /**
     * Lifetime in seconds, 3600 by default (one hour); replaced by the bid's expiryTime when the
     * bid carries one.
     */
    var expiryTime: Int = 3600
    var bidResponse: BidResponse? = null
    var logKey: String = ""
    var adm: String = ""
    var demandPartner = ""
    private var pendingBids = mutableListOf<Any>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Chooses the video-activity path in show while true; only load(context, adm) sets it false,
     * and nothing in this class sets it back to true.
     */
    private val directPlay = AtomicBoolean(true)
    val loading = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)
    val deviceData = " Manufacturer: ${Build.MANUFACTURER} Brand: ${Build.BRAND} Model: ${Build.MODEL} Device: ${Build.DEVICE} Product: ${Build.PRODUCT} OS Version: ${Build.VERSION.RELEASE} ".trimIndent()
    val isReady: Boolean get() = loaded.get()
    private val primaryLink = ""
    private val secondaryLink = ""
    private val tertiaryLink = ""
    /**
     * load(context, floorPrice) needs a non-empty ad unit and fails with AD_UNIT_NOT_INITIALIZED
     * without one, so the no-argument constructor suits only load(context, adm), which does not
     * check it.
     */
    constructor(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    constructor(){

    }

    // ===== LOAD AD =====
    fun load(context: Context, floorPrice: Double) {
        try {
            // A still-fresh ad is reported again with its bid's price and currency (USD when
            // absent) and no new request is made. Example: loaded at 1000 s with expiry 3600, a
            // call at 4599 s gives 3599 < 3600 and returns early, while a call at 4600 s counts as
            // expired and loads anew.
            if (loaded.get()) {
                val isExpired = (System.currentTimeMillis() / 1000) - loadTime >= expiryTime
                if (!isExpired) {
                    listener?.onAdLoadSucceeded(
                        AdDataFullScreen(
                            bidResponse?.price ?: 0.0,
                            bidResponse?.cur ?: "USD"
                        )
                    )
                    return
                }
            }

            if (!CrackleRtbSdk.initialized.get()) {
                listener?.onAdLoadFailed(ErrorConstants.SDK_NO_INITIALIZED)
                return
            }

            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(ErrorConstants.AD_UNIT_NOT_INITIALIZED)
                return
            }
            // Kept for loadHtmlAd, which dereferences it with !!.
            this.context = context

            // If cached bid exists, use it directly
            AdCounters.cachedBids.let {
                // Cached bids are taken first-in-first-out and removed from the shared AdCounters
                // list, so the same cached bid is not handed to a second ad.
                if (it.isNotEmpty()) {
                    val bid = it.removeAt(0)
                    bidResponse = bid.bidResponse
                    adm = bidResponse?.adm ?: ""
                    demandPartner = bidResponse?.demandPartner ?: ""
                    // The hash of the impression tracker becomes the key under which later display
                    // and load errors are reported.
                    logKey = AdCounters.computeHash(bidResponse?.impressionTracker ?: "")
                    vastData = bid.vastData
                    // The cached path completes synchronously: prepareAd marks the ad loaded and
                    // fires the success callback before load returns.
                    prepareAd()
                    return
                }
            }

            // Use coroutine to load ad asynchronously
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                this@CrackleRtbRewardedAd.load(context,this@CrackleRtbRewardedAd,floorPrice)
            }
        } catch (e: Throwable) {
            // Any exception from the checks or the cached path is reported as error 900.
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    fun setListener(listener: CrackleRtbRewardedAdListener) {
        try {
            this.listener = listener
        } catch (e: Throwable) {

        }
    }

    fun show(activity: Activity) {
        // directPlay stays true unless load(context, adm) found no "<VAST " markup or the VAST
        // failed to parse; both switch to the HTML loader path.
        if (directPlay.get()) {
            launchPlayer(activity)
        } else {
            try {
                // Uses the same freshness test as launchPlayer; an expired ad is cleared so
                // isReady turns false, and it is both reported to the listener and tracked.
                if (loaded.get() && (System.currentTimeMillis() / 1000) - loadTime < expiryTime) {
                    activityRef = WeakReference(activity)
                    // The event handler is attached before show so the loader's events reach this
                    // ad.
                    fullScreenLoader?.eventHandler = RewardedAdEventHandler(this)
                    fullScreenLoader?.show(activity)
                } else {
                    loaded.set(false)
                    loadTime = 0
                    listener?.onAdFailedToDisplay("Ad Expired Error")
                    TrackingManager.reportError(logKey,"Sdk Ver: 2.2.68 Ad Expired Error",demandPartner)
                    return
                }

            }catch (e:Throwable){
                listener?.onAdFailedToDisplay(e.message.toString())
                TrackingManager.reportError(logKey,"Sdk Ver: 2.2.68 \nAdm is \n $adm\nError Is: ${e.message}",demandPartner)
            }
        }

    }

    /**
     * Unlike the floor-price overload, this path skips the SDK-initialised and ad-unit checks, and
     * a fresh ad is reported with a fixed 1.0 USD.
     */
    fun load(context: Context, adm: String) {
        try {
            if (loaded.get()) {
                val isExpired = (System.currentTimeMillis() / 1000) - loadTime >= expiryTime
                if (!isExpired) {
                    listener?.onAdLoadSucceeded(AdDataFullScreen(1.0,"USD"))
                    return
                }
            }
            this.context = context
            this.adm = adm
            // A plain substring match: only markup containing "<VAST " with the trailing space
            // takes the VAST path, so a bare "<VAST>" tag goes to the HTML loader.
            if (adm.contains("<VAST ")) {
                // Use coroutine to load ad asynchronously
                CoroutineScope(Dispatchers.IO).launch {
                    val vastAd = this@CrackleRtbRewardedAd.adm.parseVastAd()
                    if (vastAd != null) {
                        vastData = vastAd
                        prepareAd()

                    } else{
                        directPlay.set(false)
                        loadHtmlAd()
                    }
                }
            } else {
                // Non-VAST markup is loaded synchronously on the caller's thread.
                directPlay.set(false)
                loadHtmlAd()
            }
        } catch (e: Throwable) {
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    fun launchPlayer(activity: Activity) {
        try {
            if (loaded.get() && (System.currentTimeMillis() / 1000) - loadTime < expiryTime) {
                activityRef = WeakReference(activity)
                val runnable = Runnable {
                    startVastActivity(activity, this)
                }
                // Posting to the main-looper handler makes the activity start on the main thread
                // whichever thread called show.
                handler.post(runnable)
            } else {
                loaded.set(false)
                loadTime = 0
                listener?.onAdFailedToDisplay("Ad Expired Error")
                TrackingManager.reportError(logKey,"Sdk Ver: 2.2.68 Ad Expired Error",demandPartner)
                return
            }

        }catch (e:Throwable){
            listener?.onAdFailedToDisplay(e.message.toString())
            TrackingManager.reportError(logKey,"Sdk Ver: 2.2.68 \nAdm is \n $adm\nError Is: ${e.message}",demandPartner)

        }

    }

    fun prepareAd() {
        try {
            // The ad is marked loaded and time-stamped before the success callback, so a listener
            // that calls show from onAdLoadSucceeded passes the freshness check.
            loaded.set(true)
            loadTime = System.currentTimeMillis() / 1000
            // Keeps the previous expiry, initially 3600, when there is no bid or it has no
            // expiryTime.
            expiryTime = bidResponse?.expiryTime ?: expiryTime

            // Success callback

            listener?.onAdLoadSucceeded(AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: ""))

            // Maps each MIME type to its position in a ranked list, where a lower index ranks
            // higher; for example a list [a, b, c] gives {a:0, b:1, c:2}. The Ref holder lets
            // RankComparator read whichever map is current when it compares.
            val rankMap = Ref.ObjectRef<Map<String, Int>>()
            rankMap.element = MimeTypes.rankedMimeTypes.withIndex().associate { (index, mimeType) -> mimeType to index }

            vastData?.trackingEvents?.mediaFiles?.let { mediaItems ->
                val maxBitrateMedia = mediaItems.sortedWith(
                    compareBy(
                        { rankMap.element[it.mimeType] },
                        { it.mimeType }
                    )
                ).firstOrNull()
            }

            // The map is replaced with static-type ranks before companions and privacy icons are
            // sorted.
            rankMap.element = MimeTypes.staticMimeTypes.withIndex().associate { (index, mimeType) -> mimeType to index }

            // Companions are ordered by static-type rank, and those whose type is not ranked go
            // last.
            vastItems = vastData?.companionAds?.sortedWith(RankComparator(rankMap))?.toMutableList()
            vastLinks = vastData?.privacyIcons?.sortedWith(EntryOrderComparator(rankMap.element))?.toMutableList()

            // The top-ranked companion and privacy icon must carry their resources
            if (MimeTypes.staticMimeTypes.contains(vastItems?.getOrNull(0)?.mimeType)
                && vastItems?.getOrNull(0)?.staticResourceUrl != null
                && vastItems?.getOrNull(0)?.staticResourceUrl != ""
            ) {
                vastItems?.getOrNull(0)!!.staticResourceUrl!!
            }

            if (vastLinks?.getOrNull(0)?.url != null) {
                vastLinks?.getOrNull(0)!!.url!!
            }
        } catch (e: Throwable) {
            // Failed
        }
    }

    fun loadHtmlAd() {
        try {
            // A missing context throws here and is reported as error 1001; loaded stays false
            // because it is set only after the loader is built.
            fullScreenLoader = FullScreenLoader(context!!, adm)
            loaded.set(true)
            loadTime = System.currentTimeMillis() / 1000
            expiryTime = bidResponse?.expiryTime ?: expiryTime
            listener?.onAdLoadSucceeded(AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: ""))
        } catch (e: Throwable) {
            listener?.onAdLoadFailed(AdError(1001, e.message.toString()))
            TrackingManager.reportError(logKey,"Sdk Ver: 2.2.68 \nAdm is \n $adm\nError Is: ${e.message}",demandPartner)
            return
        }
    }

    companion object {
        fun startVastActivity(activity: Activity, ad: CrackleRtbRewardedAd) {
            val intent = Intent(activity, ShowFullScreenVideo::class.java)

            intent.putExtra("vast_data", ad.vastData)
            intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)

            if (ad.primaryLink  != "") {
                ShowFullScreenVideo.videoBase64 = ad.primaryLink
            }

            if (ad.secondaryLink  != "") {
                ShowFullScreenVideo.privacyImageBase64 = ad.secondaryLink
            }

            if (ad.tertiaryLink != "") {
                ShowFullScreenVideo.sharedPayload = ad.tertiaryLink
            }

            // A static field is shared by all instances, so each launch replaces the handler set
            // by the previous one.
            ShowFullScreenVideo.adListener = RewardedVideoEventHandler(ad)

            activity.startActivity(intent)
        }
    }
}
