/*
 * Reports volume zero to the video's OMID media events, ignoring errors.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun volumeMute(video: ShowFullScreenVideo) {
    try {
        video.mediaEvents?.volumeChange(0f)

    } catch (e: Throwable) {
        // Silently Ignore
    }
}
