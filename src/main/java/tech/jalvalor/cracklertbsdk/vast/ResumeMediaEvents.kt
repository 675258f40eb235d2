/*
 * Reports a resume to media events, ignoring null and failures.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun resumeMediaEvents(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.resume() }
}
