/*
 * Signals pause to the MREC video's media events, swallowing any thrown error.
 */
package tech.jalvalor.cracklertbsdk.ads

internal fun pauseMrecVideo(mrecVideo: CrackleRtbMrecVideo) {
    try {
        mrecVideo.mediaEvents?.pause()
    } catch (ignored: Throwable) {
    }
}
