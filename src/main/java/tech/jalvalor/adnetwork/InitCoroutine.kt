/*
 * Runs onInit, then initializes MobileAds and sets the app volume from settings.ratio. A throw at
 * any step skips the steps after it, and its stack trace goes to AdmobVersionReporter without
 * being rethrown.
 */
package tech.jalvalor.adnetwork

import android.content.Context
import com.google.android.gms.ads.MobileAds
import tech.jalvalor.core_sdk.core.AdManager
import tech.jalvalor.core_sdk.core.CrackleInitializationInfo

internal fun initCoroutine(onInit: () -> Unit, context: Context, settings: CrackleInitializationInfo) {
    try {
        onInit()
        MobileAds.initialize(context)
        MobileAds.setAppVolume(settings.ratio.toFloat())
    } catch (e: Throwable) {
        AdmobVersionReporter.reportVersion(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", AdManager, e.stackTraceToString())
    }
}
