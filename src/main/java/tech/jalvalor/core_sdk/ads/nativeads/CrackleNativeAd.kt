/*
 * Network-neutral holder for one native ad. It carries the network's own ad object, the network
 * name used to pick the SSP that renders the ad, and optional display assets. The extra getters
 * are aliases of the stored fields, and isVideoContent is false when containsVideo is null.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View

class CrackleNativeAd(
    val ad: Any,
    val networkName: String,
    val adLoader: Any? = null,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null,
    val icon: Uri? = null,
    val iconDrawable: Drawable? = null,
    val image: Uri? = null,
    val imageDrawable: Drawable? = null,
    val mediaView: View? = null,
    val extras: Any? = null,
    val containsVideo: Boolean? = null
) {
    val iconUri: Uri? get() = icon
    val mainImageUri: Uri? get() = image
    val mainImageDrawable: Drawable? get() = imageDrawable
    val media: View? get() = mediaView
    val isVideoContent: Boolean get() = containsVideo == true
}
