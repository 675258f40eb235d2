/*
 * Signals media completion when media events exist; exceptions are swallowed.
 */
package tech.jalvalor.cracklertbsdk.ads

internal class CompleteMediaTask(
    private val video: CrackleRtbMrecVideo
) {

    suspend fun run() = runCatching { video.mediaEvents?.complete() }.getOrDefault(Unit)

}
