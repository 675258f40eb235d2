/*
 * Each extension forwards one video event from a ShowFullScreenVideo to its mediaEvents or
 * adEvents, skipping the call when that object is null and discarding any exception it throws.
 */
package tech.jalvalor.cracklertbsdk.vast

import com.iab.omid.library.crackletech.adsession.media.InteractionType

internal suspend fun ShowFullScreenVideo.StartTask(duration: Double) {
    // Duration is narrowed to Float, and the volume is reported as 1f.
    runCatching { mediaEvents?.start(duration.toFloat(), 1f) }
}

internal suspend fun ShowFullScreenVideo.ImpressionTask() {
    runCatching { adEvents?.impressionOccurred() }
}

internal suspend fun ShowFullScreenVideo.MidpointTask() {
    runCatching { mediaEvents?.midpoint() }
}

internal suspend fun ShowFullScreenVideo.ThirdQuartileTask() {
    runCatching { mediaEvents?.thirdQuartile() }
}

internal suspend fun ShowFullScreenVideo.SkipTask() {
    runCatching { mediaEvents?.skipped() }
}

internal suspend fun ShowFullScreenVideo.UnmuteTask() {
    runCatching { mediaEvents?.volumeChange(1f) }
}

internal suspend fun ShowFullScreenVideo.ClickVideoTask() {
    runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
}

internal suspend fun ShowFullScreenVideo.ClickEndCardTask() {
    // End-card clicks report the same CLICK type as video clicks.
    runCatching { mediaEvents?.adUserInteraction(InteractionType.CLICK) }
}
