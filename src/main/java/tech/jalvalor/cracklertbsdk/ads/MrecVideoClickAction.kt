/*
 * Reports a click to the MREC video's media events; a null tracker or any thrown error is ignored.
 */
package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.adsession.media.InteractionType

internal fun clickMrecVideo(mrecVideo: CrackleRtbMrecVideo) {
    try {
        mrecVideo.mediaEvents?.adUserInteraction(InteractionType.CLICK)
    } catch (ignored: Throwable) {
    }
}
