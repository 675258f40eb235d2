/*
 * Loads a Google app-open ad with an Ad Manager request built from price and bundle, and relays
 * the outcome to a CrackleAdListener. On success, AdManager gets the response info, the ad is
 * cached under the SSP's name with format AO, and its paid events are routed to onPaid. Only after
 * that is the listener told of the load at the bid price. On failure, the response info goes to
 * AdManager.loadConfig before the listener receives the error code and message.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s14.AdManagerSsp

internal fun loadAppOpenAd(
    context: Context,
    adUnitId: String,
    adManagerSsp: AdManagerSsp,
    price: Double,
    bundle: Bundle,
    size: Int,
    placement: String,
    listener: CrackleAdListener,
    onPaid: (price: Double) -> Unit,
) {
    // A throw from load is reported and passed to the listener as a load failure.
    try {
        AppOpenAd.load(
            context,
            adUnitId,
            adManagerSsp.buildAdManagerRequest(price, bundle),
            object : AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AdManager.loadConfig(context, loadAdError.responseInfo.toString())
                    listener.onAdFailedToLoad(
                        AdsError(
                            loadAdError.code,
                            loadAdError.message
                        )
                    )
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    AdManager.loadConfig(context, ad.responseInfo.toString())
                    val adInfo = CrackleAd(price, 0, 0)
                    AdManager.cacheAd(
                        context = context.applicationContext,
                        adUnitId = adManagerSsp.name,
                        adFormat = AdFormat.AO,
                        ad = ad,
                        millis = if (size > 0) size else 230,
                        name = placement,
                        ssp = adInfo,
                        coreIdentifier = ""
                    )
                    // valueMicros is in millionths, so 1500000 micros reaches onPaid as 1.5.
                    ad.onPaidEventListener = OnPaidEventListener { adValue ->
                        onPaid(adValue.valueMicros.toDouble() / 1000000)
                    }
                    // The listener gets the requested price, not the paid value reported later
                    // through onPaid.
                    listener.onAdLoaded(price)
                }
            }
        )
    } catch (e: Throwable) {
        AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString())
        listener.onAdFailedToLoad(adManagerSsp.createInternalError())
    }
}
