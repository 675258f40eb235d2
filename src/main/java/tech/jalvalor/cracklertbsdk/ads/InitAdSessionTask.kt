/*
 * Builds the measurement session configuration and context for a video, then starts its session,
 * and any exception ends the run quietly. A partner is created only while the measurement library
 * is active. Without a partner, this code leaves the configuration and context unchanged before
 * startSession runs.
 */
package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL

@Suppress("DEPRECATION")
internal class InitAdSessionTask(
    private val video: CrackleRtbMrecVideo,
    private val sessionData: String
) {

    suspend fun run() = runCatching {
        if (Omid.isActive()) {
            video.partner = Partner.createPartner("crackletech", "1.5.2")
        }
        video.partner?.let { partner ->
            val script = video.resources.assets.open("omsdk-v1_5_2.js").bufferedReader().use { it.readText() }
            // Null vendor or script fields become the text "null" through toString. A script URL
            // that cannot be parsed throws, which ends the run before startSession.
            val resources = video.vastAd?.verifications.orEmpty().map {
                VerificationScriptResource.createVerificationScriptResourceWithParameters(it?.vendor.toString(), URL(it?.jsResource.toString()), it?.params)
            }
            video.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.ONE_PIXEL, Owner.NATIVE, Owner.NATIVE, false)
            video.adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, script, resources, video.contentUrl, null)
        }
        // Runs even when no partner was set up.
        video.startSession(video.contentUrl, sessionData)
    }.getOrDefault(Unit)

}
