package tech.jalvalor.cracklertbsdk.vast

/**
 * A stateless function object that returns each media file's value unchanged.
 */
object ValueSelector : (MediaFile) -> Any {
    override fun invoke(mediaFile: MediaFile) = mediaFile.value
}
