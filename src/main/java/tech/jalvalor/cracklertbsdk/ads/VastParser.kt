/*
 * Parses VAST XML markup into a VastAd. parseXml first builds an in-memory tree of XmlNode
 * elements, then parseVast walks it. It takes the first Ad's InLine or Wrapper and the first
 * Linear among its creatives, collects every companion, icon, impression, error and verification,
 * and converts times through skipOffset and seconds. Missing elements become null or empty lists
 * rather than failures, while malformed XML makes the pull parser throw, which parseVastAd turns
 * into null.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Impression
import tech.jalvalor.cracklertbsdk.vast.LinearCreative
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.PrivacyIcon
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastVerification

/**
 * Declared suspend but calls nothing that suspends, so parsing runs on the caller's dispatcher and
 * XML errors propagate, unlike parseVastAd.
 */
suspend fun fetchInterstitialVastAd(ad: CrackleRtbInterstitialAd): VastAd? = parseVast(ad.adm)

suspend fun fetchVastAd(ad: CrackleRtbRewardedAd): VastAd? = parseVast(ad.adm)

/** The markup as a [VastAd]; null when it is not a VAST document. */
fun String.parseVastAd(): VastAd? = runCatching { parseVast(this) }.getOrNull()

/** Null when the document's root is not VAST; throws when the markup is not XML. */
private fun parseVast(xml: String): VastAd? {
    // A root with another name returns null instead of throwing, and so does a document with no
    // elements.
    val root = parseXml(xml)?.takeIf { it.name == "VAST" } ?: return null
    // Only the first Ad is read, and InLine is preferred when it comes before or alongside a
    // Wrapper.
    val ad = root.child("Ad")?.let { it.child("InLine") ?: it.child("Wrapper") }
    // Error URLs from the root and the chosen Ad are merged with the root's first, and blank ones
    // are dropped by values().
    val errors = (root.all("Error") + ad.all("Error")).values()
    val creatives = ad?.child("Creatives").all("Creative")
    // The first Creative that contains a Linear wins, and later linear creatives are ignored.
    val linear = creatives.firstNotNullOfOrNull { it.child("Linear") }
    val clicks = linear?.child("VideoClicks")
    // Verifications wrapped in Extension elements of type AdVerifications are appended after the
    // directly nested ones.
    val extensionVerifications = ad?.child("Extensions").all("Extension")
        .filter { it.attrs["type"] == "AdVerifications" }.flatMap { it.child("AdVerifications").all("Verification") }
    return VastAd(
        trackingEvents = linear?.let {
            // Media files with empty URL text are skipped. A missing type becomes "" and a missing
            // or non-numeric bitrate becomes 0. skipOffset turns skipoffset "25%" with Duration
            // "00:00:40" into 10.0 seconds.
            LinearCreative(
                mediaFiles = it.child("MediaFiles").all("MediaFile").mapNotNull { file ->
                    file.value.takeIf { url -> url.isNotEmpty() }
                        ?.let { url -> MediaFile(url, file.attrs["type"] ?: "", file.attrs["bitrate"]?.toIntOrNull() ?: 0) }
                },
                events = it.child("TrackingEvents").trackingEvents(),
                skipOffset = skipOffset(it.attrs["skipoffset"], it.child("Duration")?.value)
            )
        },
        companions = creatives.mapNotNull { it.child("CompanionAds") }.flatMap { it.all("Companion") }.map { companion ->
            val image = companion.child("StaticResource")
            // id, width and height stay strings and are "" when absent. The tracking events keep
            // groupBy's first-seen order in the LinkedHashMap.
            CompanionAd(
                companion.attrs["id"] ?: "", companion.attrs["width"] ?: "", companion.attrs["height"] ?: "",
                image?.attrs?.get("creativeType") ?: "", image?.value,
                companion.child("CompanionClickThrough")?.value, ArrayList(companion.all("CompanionClickTracking").values()),
                companion.child("IFrameResource")?.value, companion.child("HTMLResource")?.value,
                LinkedHashMap(companion.child("TrackingEvents").trackingEvents())
            )
        },
        privacyIcons = linear?.child("Icons").all("Icon").map { icon ->
            val image = icon.child("StaticResource")
            val iconClicks = icon.child("IconClicks")
            // An icon without IconClicks gets a null click-through and an empty tracking list,
            // because all() accepts a null node.
            PrivacyIcon(
                image?.attrs?.get("creativeType") ?: "", image?.value,
                iconClicks?.child("IconClickThrough")?.value, iconClicks.all("IconClickTracking").values()
            )
        },
        errorUrls = errors,
        impressionUrls = ad.all("Impression").values().map { Impression(it) },
        clickThroughUrl = clicks?.child("ClickThrough")?.value,
        clickTrackingUrls = clicks.all("ClickTracking").values(),
        verifications = (ad?.child("AdVerifications").all("Verification") + extensionVerifications).map {
            // A Verification without a vendor attribute gets "", while a missing script or
            // parameters stay null.
            VastVerification(it.attrs["vendor"] ?: "", it.child("JavaScriptResource")?.value, it.child("VerificationParameters")?.value)
        }
    )
}

/**
 * text gathers every TEXT chunk directly inside the element, including whitespace between
 * children, which value trims away.
 */
private class XmlNode(val name: String, val attrs: Map<String, String>) {
    val children = ArrayList<XmlNode>()
    val text = StringBuilder()
    val value get() = text.toString().trim()
    /**
     * Searches direct children only and returns the first match, so grandchildren are never
     * searched.
     */
    fun child(name: String) = children.firstOrNull { it.name == name }
}

/**
 * Null-tolerant, so chains of optional elements collapse to an empty list without explicit checks.
 */
private fun XmlNode?.all(name: String) = this?.children?.filter { it.name == name }.orEmpty()

private fun List<XmlNode>.values() = map { it.value }.filter { it.isNotEmpty() }

/**
 * Groups non-empty Tracking URLs by their event attribute in document order, and a Tracking
 * without an event lands under "". For example, two start trackers give "start" -> [first,
 * second].
 */
private fun XmlNode?.trackingEvents(): Map<String, List<String>> =
    all("Tracking").filter { it.value.isNotEmpty() }.groupBy({ it.attrs["event"] ?: "" }, { it.value })

private fun parseXml(xml: String): XmlNode? {
    val parser = Xml.newPullParser()
    parser.setInput(StringReader(xml))
    val stack = ArrayList<XmlNode>()
    var root: XmlNode? = null
    while (true) {
        // next() reports CDATA sections as TEXT, so CDATA-wrapped URLs are captured as element
        // text.
        when (parser.next()) {
            XmlPullParser.START_TAG -> {
                val node = XmlNode(parser.name, (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) })
                // An element with no open parent becomes the root.
                stack.lastOrNull()?.children?.add(node) ?: run { root = node }
                stack.add(node)
            }
            XmlPullParser.TEXT -> stack.lastOrNull()?.text?.append(parser.text)
            // Pops the innermost open element so that later text and siblings attach to its
            // parent.
            XmlPullParser.END_TAG -> stack.removeAt(stack.size - 1)
            // root is still null only if no start tag was ever seen.
            XmlPullParser.END_DOCUMENT -> return root
        }
    }
}

/** "HH:MM:SS(.mmm)" in seconds, or a percentage of [duration]. */
private fun skipOffset(offset: String?, duration: String?): Double? {
    // A missing or blank attribute gives null.
    val value = offset?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (value.endsWith("%")) {
        // A percentage needs a parseable Duration, otherwise the offset is null.
        val seconds = seconds(duration) ?: return null
        return value.dropLast(1).toDoubleOrNull()?.let { seconds * it / 100 }
    }
    return seconds(value)
}

private fun seconds(time: String?): Double? {
    // Exactly three colon-separated parts are required, so "30" or "00:30" give null. For example,
    // "00:01:05.500" gives 3600·0 + 60·1 + 5.5 = 65.5.
    val parts = time?.trim()?.split(":")?.takeIf { it.size == 3 } ?: return null
    // The return inside the inline map leaves seconds() with null as soon as any part is
    // non-numeric.
    val (h, m, s) = parts.map { it.toDoubleOrNull() ?: return null }
    return h * 3600 + m * 60 + s
}
