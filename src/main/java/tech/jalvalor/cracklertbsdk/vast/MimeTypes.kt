/*
 * Two fixed lists, video and static image MIME types, each exposed under three names.
 * VastConstants repeats the image list.
 */
package tech.jalvalor.cracklertbsdk.vast

object MimeTypes {
    private val video = listOf("video/mp4", "video/webm", "video/3gpp", "video/x-quicktime", "application/x-mpegURL", "application/x-mpegurl", "application/dash+xml")
    private val static = listOf("image/png", "image/jpeg", "image/jpg", "image/gif", "image/webp")

    val priorityOrder = video
    val rankedMimeTypes = video
    val mediaFilePriority = video
    val supportedTypes = static
    val staticMimeTypes = static
    val resourcePriority = static
}

object VastConstants {
    val supportedImageMimeTypes = MimeTypes.staticMimeTypes
}
