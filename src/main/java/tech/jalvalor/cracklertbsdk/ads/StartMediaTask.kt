/*
 * Starts media tracking with the given duration and zero player volume, ignoring exceptions.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class StartMediaTask(
    private val video: CrackleRtbMrecVideo,
    private val videoDuration: Double
) {

    suspend fun run() = runCatching { video.mediaEvents?.start(videoDuration.toFloat(), 0F) }.getOrDefault(Unit)

}
