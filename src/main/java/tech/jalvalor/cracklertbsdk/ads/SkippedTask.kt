/*
 * Signals that playback was skipped when media events exist; exceptions are swallowed.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class SkippedTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching { video.mediaEvents?.skipped() }.getOrDefault(Unit)

}
