/*
 * Signals the first-quartile media event when media events exist; exceptions are swallowed.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class FirstQuartileTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching { video.mediaEvents?.firstQuartile() }.getOrDefault(Unit)

}
