/*
 * The body of a bid request: publisher, ad unit, format, requested sizes, floor price and a Device
 * snapshot. create() fills the device from the context's display metrics, configuration, default
 * locale, build properties and telephony service. It reads the publisher id from CrackleRtbSdk at
 * call time.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import kotlinx.serialization.Serializable
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

@Serializable
internal data class BidSize(val width: Int, val height: Int)

@Serializable
internal data class BidRequest(
        val pubId: String,
        val adUnit: String,
        val format: String,
        val sizes: List<BidSize>,
        val floorPrice: Double,
        val device: Device
) {
    companion object {
        fun create(context: Context, format: String, adUnit: String, sizes: List<BidSize>, floorPrice: Double): BidRequest {
            val metrics = context.resources.displayMetrics
            val locale = Locale.getDefault()
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // deviceType is 5 when the smallest screen width is at least 600dp and 4 otherwise, so
            // a 720dp screen sends 5. A missing or failing telephony lookup leaves mccmnc as ""
            // instead of aborting the request.
            val device = Device(
                userAgent = System.getProperty("http.agent") ?: "",
                doNotTrack = 0,
                lmt = 0,
                deviceType = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4,
                os = "Android",
                osVersion = Build.VERSION.RELEASE ?: "",
                make = Build.MANUFACTURER ?: "",
                model = Build.MODEL ?: "",
                height = metrics.heightPixels,
                width = metrics.widthPixels,
                ppi = metrics.densityDpi,
                jsEnabled = 1,
                mccmnc = runCatching { telephony?.networkOperator }.getOrNull() ?: "",
                ifa = "",
                geo = Geo(locale.country),
                language = locale.language,
                didsha1 = ""
            )
            return BidRequest(CrackleRtbSdk.pubId, adUnit, format, sizes, floorPrice, device)
        }
    }
}
