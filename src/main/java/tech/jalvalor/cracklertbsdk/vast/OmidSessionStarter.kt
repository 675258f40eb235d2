/*
 * Prepares an Open Measurement session for a full-screen video ad, then loads the ad. start()
 * stores a partner, a session configuration and a native session context on the
 * ShowFullScreenVideo activity, building verification scripts from its VAST data, then passes
 * contentUrl and mimeType to loadAd. Any throwable fires the VAST error URLs with code 900,
 * reports that code with the stack trace to the ad listener, and finishes the activity.
 */
package tech.jalvalor.cracklertbsdk.vast

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL

class OmidSessionStarter(
    private val activity: ShowFullScreenVideo,
    private val contentUrl: String,
    private val mimeType: String
) {

    suspend fun start() {
        try {
            // A partner is created only while the measurement SDK is active; otherwise any partner
            // already on the activity is kept and used below.
            if(Omid.isActive()){
                activity.partner = Partner.createPartner("crackletech", "1.5.2")
            }
            if(activity.partner != null) {
                var OMID_JS_SERVICE_CONTENT: String
                activity.assets.open("omsdk-v1_5_2.js").bufferedReader().use {
                    OMID_JS_SERVICE_CONTENT = it.readText()
                }
                val verificationScriptResources = ArrayList<VerificationScriptResource>()
                // Runs zero times when vastData or its verification list is null. A null vendor
                // becomes the text "null", and a null or malformed jsResource makes URL throw,
                // which sends start into the 900 error path.
                for (i in 0 until (activity.vastData?.verifications?.size ?: 0)) {
                    val verificationScriptResource =
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            activity.vastData?.verifications?.get(i)?.vendor.toString(),
                            URL(activity.vastData?.verifications?.get(i)?.jsResource.toString()),
                            activity.vastData?.verifications?.get(i)?.params
                        )
                    verificationScriptResources.add(verificationScriptResource)
                }
                activity.adSessionConfiguration =
                    AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.VIDEO,
                        ImpressionType.ONE_PIXEL,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false
                    )
                // The script read from assets becomes the measurement service script, with no
                // custom reference data.
                activity.adSessionContext =
                    AdSessionContext.createNativeAdSessionContext(
                        activity.partner,
                        OMID_JS_SERVICE_CONTENT,
                        verificationScriptResources,
                        contentUrl,
                        null
                    )
            }
            // Reached whether or not a session context was built, so loading does not wait on
            // measurement being available.
            ShowFullScreenVideo.loadAd(activity, contentUrl, mimeType)
        } catch (throwable: Throwable) {
            activity.vastData?.errorUrls?.let { PixelFirer.fireUrlsWithErrorCode(it, 900) }
            ShowFullScreenVideo.adListener?.onAdError(
                900,
                "${throwable.message}\n${throwable.stackTrace.joinToString("\n")}"
            )
            activity.finish()
        }
    }
}
