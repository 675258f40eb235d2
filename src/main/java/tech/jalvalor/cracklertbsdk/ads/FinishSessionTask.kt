/*
 * Finishes and clears the video's ad session, then releases its resources, ignoring exceptions.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class FinishSessionTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching {
        // If finish throws, the clearing and the release below are skipped.
        video.adSession?.finish()
        video.adSession = null
        video.releaseResources()
    }.getOrDefault(Unit)

}
