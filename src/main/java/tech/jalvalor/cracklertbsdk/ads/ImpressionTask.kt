/*
 * Records an ad impression on the video's ad events; exceptions are swallowed.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class ImpressionTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching { video.adEvents?.impressionOccurred() }.getOrDefault(Unit)

}
