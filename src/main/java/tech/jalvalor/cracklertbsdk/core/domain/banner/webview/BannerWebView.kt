/*
 * Shows banner HTML in a JavaScript-enabled WebView whose client reports to the single
 * WebViewAdListener given through setListener. Events that happen before setListener is called are
 * dropped.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/** Renders HTML banner markup (mraid.js from the assets); page finished is the display, a navigation the click. */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class BannerWebView(context: Context) : WebView(context) {
    private var adListener: WebViewAdListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after each finished load, so loading markup again reports display again.
                adListener?.onAdDisplayed()
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                adListener?.onAdClicked()
                runCatching {
                    // NEW_TASK allows starting from a non-activity context, and a failure such as
                    // no matching app is swallowed.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                return true
            }
        }
    }

    fun setListener(listener: WebViewAdListener) {
        adListener = listener
    }

    fun setAdData(html: String) {
        // The asset base URL lets relative references resolve against the app's assets.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
    }
}
