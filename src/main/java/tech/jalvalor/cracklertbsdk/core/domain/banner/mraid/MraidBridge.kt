package tech.jalvalor.cracklertbsdk.core.domain.banner.mraid

import android.webkit.WebView

/** Calls the mraid.js hook named by [fire]'s event, e.g. "fireMraidStateChangeEvent?newAdState=default". */
class MraidBridge(private val webView: WebView) {
    fun fire(event: String) {
        val name = event.substringBefore('?')
        val arg = event.substringAfter('=', "").replace("'", "")
        webView.evaluateJavascript("window.mraid && mraid.$name && mraid.$name('$arg');", null)
    }
}
