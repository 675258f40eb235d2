/*
 * Reports video completion to media events, ignoring null and failures.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun completeMediaEvents(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.complete() }
}
