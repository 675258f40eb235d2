/*
 * Builds the end card page from the bundled video_ad_ec.html template and loads it into the
 * video's WebView. The placeholder is filled from the first end card entry, and mraid.js is
 * pointed at its asset copy. PRIVACY_IMG gets image data chosen by whether the video is cached.
 * Any failure, or an image end card with no usable source, calls video.finish() instead of
 * loading.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.view.View
import android.widget.ImageView

suspend fun loadEndCardHtml(endCardImage: ImageView, video: ShowFullScreenVideo) {
    // The end card view is made visible before the read; a missing or unreadable template finishes
    // the video and returns.
    val rawHtml = runCatching {
        endCardImage.visibility = View.VISIBLE
        video.assets.open("video_ad_ec.html").bufferedReader().use { it.readText() }
    }.getOrElse {
        video.finish()
        return
    }
    runCatching {
        var replacedExpression = rawHtml
        // The template's end card placeholder becomes an image, an iframe or raw HTML
        if (video.endCardList?.getOrNull(0)?.mimeType in VastConstants.supportedImageMimeTypes && video.endCardList?.getOrNull(0)?.staticResourceUrl != null && video.endCardList?.getOrNull(0)?.staticResourceUrl != "") {
            // A non-empty shared payload becomes a base64 data URL, typed image/jpeg when the MIME
            // type is null. Without a payload, a cached video uses the static URL; otherwise the
            // video finishes and the function returns without loading.
            val base64DataURL =
                if (ShowFullScreenVideo.sharedPayload != "") "data:${video.endCardList?.getOrNull(0)?.mimeType ?: "image/jpeg"};base64,${ShowFullScreenVideo.sharedPayload}"
                else if (video.videoCached.get()) video.endCardList?.getOrNull(0)?.staticResourceUrl
                else {
                    video.finish()
                    return
                }
            replacedExpression = replacedExpression.replace(
                """<CompType id="endCardImg" src="END_CARD_IMG" alt="" />""",
                """<img id="endCardImg" src="${base64DataURL}" alt="" > </img>""".trimIndent()
            )
        }
        else if (video.endCardList?.getOrNull(0)?.iFrameResource != null && video.endCardList?.getOrNull(0)?.iFrameResource != "") {
            val iframeSrc = video.endCardList?.getOrNull(0)?.iFrameResource
            replacedExpression = replacedExpression.replace(
                """<CompType id="endCardImg" src="END_CARD_IMG" alt="" />""",
                """<iframe id="endCardImg" src="${iframeSrc}" alt="" > </iframe> """.trimIndent()
            )
        }
        else if (video.endCardList?.getOrNull(0)?.htmlResource != null && video.endCardList?.getOrNull(0)?.htmlResource != "") {
            val htmlData = video.endCardList?.getOrNull(0)?.htmlResource ?: ""
            replacedExpression = replacedExpression.replace(
                """<CompType id="endCardImg" src="END_CARD_IMG" alt="" />""",
                htmlData
            )
        }
        val temp = replacedExpression.replace("mraid.js", "file:///android_asset/mraid.js")
        val html = when (video.videoCached.get()) {
            true -> temp.replace("PRIVACY_IMG", video.privacyList?.getOrNull(0)?.imageData?.trim() ?: "")
            false -> temp.replace("PRIVACY_IMG", ShowFullScreenVideo.privacyImageBase64)
        }
        // The asset base URL lets relative references in the page resolve to bundled assets.
        video.webView?.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
    }.onFailure {
        video.finish()
    }
}
