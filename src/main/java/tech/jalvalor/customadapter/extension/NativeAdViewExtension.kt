/*
 * Renders a mediated native ad inside a NativeAdView when it came through this SDK's mediation
 * adapter. It copies the IDs of the NativeAdView's asset views into a view binder for layoutId,
 * has CrackleGamNativeAdView build a view for the ad's response id, and replaces the
 * NativeAdView's children with that view. Throwables are logged with the first ten stack-trace
 * lines instead of being rethrown.
 */
package tech.jalvalor.customadapter.extension

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.customadapter.CrackleMediationAdapter

fun NativeAdView.setCrackleNativeAd(context: Context, nativeAd: NativeAd, layoutId: Int) {
    try {
        val responseInfo = nativeAd.responseInfo ?: return
        // Ads from other adapters, or with a null adapter class name, leave the view untouched.
        if (responseInfo.mediationAdapterClassName.equals(CrackleMediationAdapter.MEDIATION_ADAPTER_CLASS_NAME)) {
            val responseId = responseInfo.responseId ?: ""
            // Only asset views that are set get an ID in the binder; unset ones are skipped.
            val viewBinder = CrackleNativeAdViewBinder.Builder(layoutId).apply {
                headlineView?.let {
                    setHeadlineTextViewId(it.id)
                }
                bodyView?.let {
                    setBodyTextViewId(it.id)
                }
                advertiserView?.let {
                    setAdvertiserTextViewId(it.id)
                }
                iconView?.let {
                    setIconImageViewId(it.id)
                }
                callToActionView?.let {
                    setCallToActionButtonId(it.id)
                }
                starRatingView?.let {
                    setStarRatingContentViewGroupId(it.id)
                }
                mediaView?.let {
                    setMediaContentViewGroupId(it.id)
                }
            }.build()
            val adView = CrackleGamNativeAdView.showNativeAd(
                context = context,
                responseId = responseId,
                adViewBinder = viewBinder
            )
            // Clearing first leaves the built ad view as the only child.
            removeAllViews()
            addView(adView)
        }
    } catch (throwable: Throwable) {
        AdManager.logSspException(
            message = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n"),
            details = "adapter=s3&av=1.1.6.2"
        )
    }
}
