/*
 * Finishes the ad session and clears it; failures are ignored.
 */
package tech.jalvalor.cracklertbsdk.vast

suspend fun finishAdSession(video: ShowFullScreenVideo) {
    runCatching {
        video.adSession?.finish()
        video.adSession = null
    }
}
