/*
 * Static entry points that fill in fixed arguments and forward to AdLoader2. Every forwarder
 * creates a new AtomicBoolean(false) for the status flag, so no status is shared between calls or
 * with the caller. retryLoadAds and loadUnifiedSsp also pass an empty lambda in the slot that
 * follows onAdLoadCompleted.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdResult
import tech.jalvalor.core_sdk.core.AdSettings
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class SspAdLoader2 {
    companion object {
        /**
         * Loads the native format only, because the format list is always listOf(AdFormat.N).
         * Defaults are evaluated per call, so each call without flowType uses the current time in
         * milliseconds as its flowType.
         */
        fun loadAdsWithDefaults(
            context: Context,
            adUnitInfo: AdUnitInfo,
            flowType: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            bidPrice: Double = 0.0,
            minDemand: Boolean = false,
            callback: () -> Unit = {}
        ) = AdLoader2.loadAdWithDefaults(
            context, listOf(AdFormat.N), adUnitInfo, flowType, listener, bidPrice, minDemand, AtomicBoolean(false), callback
        )

        /**
         * Same as loadAdsWithDefaults, except that the caller chooses the format list, which is
         * passed through unchanged.
         */
        fun loadAdFormatsWithDefaults(
            context: Context,
            adSizes: List<AdFormat>,
            adUnitInfo: AdUnitInfo,
            flowType: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            bidPrice: Double = 0.0,
            minDemand: Boolean = false,
            callback: () -> Unit = {}
        ) = AdLoader2.loadAdWithDefaults(
            context, adSizes, adUnitInfo, flowType, listener, bidPrice, minDemand, AtomicBoolean(false), callback
        )

        /**
         * The status flag is created fresh here, so whatever AdLoader2.tryLoadAd sets on it stays
         * invisible to the caller.
         */
        fun retryLoadAds(
            context: Context, adFormats: List<AdFormat>, adUnitInfo: AdUnitInfo, adRequestId: String,
            listener: CrackleAdViewAdListener?, bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit,
            index: Int, maxRetries: Int, adCount: Int, sspPrice: Double, bidResult: AdResult, isBidding: Boolean,
            sspSequence: String, bidAttemptCount: Int, adSettings: AdSettings?
        ) = AdLoader2.tryLoadAd(
            context, adFormats, adUnitInfo, adRequestId, listener, bidFloor, isFirst, AtomicBoolean(false),
            onAdLoadCompleted, {}, index, maxRetries, adCount, sspPrice, bidResult, isBidding, sspSequence,
            bidAttemptCount, adSettings
        )

        /**
         * The fresh flag is inserted right after context and the empty lambda right after
         * onAdLoadCompleted. All other arguments keep their order, so any change to
         * loadSspBanner's parameters has to be mirrored here.
         */
        fun loadUnifiedSsp(
            ssp: SSP, context: Context, adUnitInfo: AdUnitInfo, adFormats: List<AdFormat>, adRequestId: String,
            listener: CrackleAdViewAdListener?, bidFloor: Double, isFirst: Boolean, onAdLoadCompleted: () -> Unit,
            index: Int, maxRetries: Int, adCount: Int, isBidding: Boolean, sspSequence: String, bidAttemptCount: Int,
            adSettings: AdSettings?, adUnitId: String, sspPrice: Double, bidResult: AdResult, startCooldown: Boolean
        ) = AdLoader2.loadSspBanner(
            ssp, context, AtomicBoolean(false), adUnitInfo, adFormats, adRequestId, listener, bidFloor, isFirst,
            onAdLoadCompleted, {}, index, maxRetries, adCount, isBidding, sspSequence, bidAttemptCount, adSettings,
            adUnitId, sspPrice, bidResult, startCooldown
        )
    }
}
