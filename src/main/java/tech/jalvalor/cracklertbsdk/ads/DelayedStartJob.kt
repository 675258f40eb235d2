package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.core.domain.extension.VideoCacheChecker

internal class DelayedStartJob(
    private val video: CrackleRtbMrecVideo
) {

    // Polls every two minutes until the video is cached, then starts caching work on IO
    suspend fun run(scope: CoroutineScope) {
        // Cancellation ends the loop here or through delay, which throws when the scope is
        // cancelled.
        while (scope.isActive) {
            if (VideoCacheChecker.isCached(video.videoUrl)) {
                // Runs in its own scope, so cancelling the caller's scope never stops caching once
                // started.
                CoroutineScope(Dispatchers.IO).launch { video.cacheVideo() }
                break
            }
            delay(120000L)
        }
    }

}
