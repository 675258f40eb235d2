/*
 * Reports a click interaction to the video's media events when present; any exception is
 * swallowed.
 */
package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.adsession.media.InteractionType

internal class UserClickTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching {
        video.mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }.getOrDefault(Unit)

}
