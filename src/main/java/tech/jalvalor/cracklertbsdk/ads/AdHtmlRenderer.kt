/*
 * Renders HTML ad markup in a full-screen dialog and turns its events into VastEventListener
 * calls. display moves to the UI thread, where render builds the dialog; show and the
 * FullScreenLoader alias lead to the same path. Displayed and impression fire right after the
 * dialog is shown, closed fires on dismissal, and any exception while building reports error 900.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.vast.VastEventListener

typealias FullScreenLoader = AdHtmlRenderer

/** Shows HTML ad markup full screen, with a close button, and reports its events to [eventHandler]. */
class AdHtmlRenderer(val context: Context, val adm: String) {
    var eventHandler: VastEventListener? = null

    fun display(activity: Activity) = activity.runOnUiThread { render(activity) }

    private fun render(activity: Activity) {
        try {
            val dialog = Dialog(activity, R.style.Theme_CrackleRTB)
            dialog.setContentView(R.layout.activity_ad)
            // Back press can't close it, so only the close button dismisses it.
            dialog.setCancelable(false)
            val webView = dialog.findViewById<WebView>(R.id.webView)!!
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Any navigation the markup starts counts as a click, and the link opens in an
                    // external activity; a failure to open it is ignored.
                    eventHandler?.onAdClicked()
                    runCatching {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    // True keeps the WebView from navigating away from the ad.
                    return true
                }
            }
            // The asset base URL lets relative references in the markup resolve to the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", adm, "text/html", "UTF-8", null)
            dialog.findViewById<ImageView>(R.id.btnClose)!!.apply {
                visibility = View.VISIBLE
                setOnClickListener { dialog.dismiss() }
            }
            dialog.setOnDismissListener {
                // Destroyed before closed is reported, so the WebView is freed on every dismissal.
                webView.destroy()
                eventHandler?.onAdClosed(emptyList())
            }
            dialog.show()
            eventHandler?.onAdDisplayed()
            eventHandler?.onAdImpression()
        } catch (e: Throwable) {
            eventHandler?.onAdError(900, e.message ?: "Ad display failed")
        }
    }

    fun show(activity: Activity) = display(activity)
}
