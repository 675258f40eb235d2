/*
 * Reports a click interaction to the video's media events when they exist, swallowing any
 * exception.
 */
package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.adsession.media.InteractionType

internal class AdClickTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching {
        video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }.getOrDefault(Unit)

}
