/*
 * Reports a pause to media events, ignoring null and failures.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun pauseMediaEvents(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.pause() }
}
