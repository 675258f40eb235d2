/*
 * Reports the first quartile to media events, ignoring null and failures.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun firstQuartileMediaEvents(video: ShowFullScreenVideo) {
    runCatching { video.mediaEvents?.firstQuartile() }
}
