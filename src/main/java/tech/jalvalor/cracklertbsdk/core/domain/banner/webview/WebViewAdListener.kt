/*
 * Callbacks through which BannerWebView reports display and clicks.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview

interface WebViewAdListener {
    fun onAdClicked()
    fun onAdDisplayed()
    fun onAdViewabilityGenerated()
}
