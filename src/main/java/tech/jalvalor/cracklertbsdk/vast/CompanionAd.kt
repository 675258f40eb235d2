/*
 * Holds one VAST companion ad: its size, MIME type, resources, click URLs and tracking events. It
 * has value-style equality and Parcel support. equals and hashCode cover the same ten properties,
 * so ads with equal contents match in hash-based collections. writeToParcel flattens every field
 * in a fixed order that a reader must follow, and it marks the nullable tracking map with a
 * presence flag.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

class CompanionAd(
    val id: String,
    val width: String,
    val height: String,
    var mimeType: String,
    var staticResourceUrl: String?,
    var clickThroughUrl: String?,
    clickTrackingUrls: ArrayList<String>,
    var iFrameResource: String?,
    var htmlResource: String?,
    trackingEvents: LinkedHashMap<String, List<String>>?
) : Parcelable {
    /**
     * Typed as a read-only List, but it holds the caller's ArrayList reference, so later changes
     * made through that list show here.
     */
    val clickTrackingUrls: List<String> = clickTrackingUrls
    var trackingEvents: MutableMap<String, List<String>>? = trackingEvents

    /**
     * Nullable properties use Kotlin's Any?.hashCode(), which gives 0 for null, so absent
     * resources still fold into the 31-based hash without throwing.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = (31 * result +(width.hashCode()))
        result = (31 * result +(height.hashCode()))
        result = (31 * result +(mimeType.hashCode()))
        result = (31 * result +(staticResourceUrl.hashCode()))
        result = (31 * result + (clickThroughUrl.hashCode()))
        result = (31 * result +(clickTrackingUrls.hashCode()))
        result = (31 * result +(iFrameResource.hashCode()))
        result = (31 * result + (htmlResource.hashCode()))
        result = (31 * result + (trackingEvents.hashCode()))
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is CompanionAd -> return false
            else -> {
                if (id != other.id) {
                    return false
                }
                if (width != other.width) {
                    return false
                }
                if (height != other.height) {
                    return false
                }
                if (mimeType != other.mimeType) {
                    return false
                }
                if (staticResourceUrl != other.staticResourceUrl) {
                    return false
                }
                if (clickThroughUrl != other.clickThroughUrl) {
                    return false
                }
                // List and map comparisons check elements, not identity.
                if (clickTrackingUrls != other.clickTrackingUrls) {
                    return false
                }
                if (iFrameResource != other.iFrameResource) {
                    return false
                }
                if (htmlResource != other.htmlResource) {
                    return false
                }
                return trackingEvents == other.trackingEvents
            }
        }
    }

    override fun toString(): String {
        return "CompanionAd(id=$id, width=$width, height=$height, mimeType=$mimeType, staticResourceUrl=$staticResourceUrl, " +
                "clickThroughUrl=$clickThroughUrl, clickTrackingUrls=$clickTrackingUrls, iFrameResource=$iFrameResource, " +
                "htmlResource=$htmlResource, trackingEvents=$trackingEvents)"
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(width)
        out.writeString(height)
        out.writeString(mimeType)
        out.writeString(staticResourceUrl)
        out.writeString(clickThroughUrl)
        out.writeStringList(clickTrackingUrls)
        out.writeString(iFrameResource)
        out.writeString(htmlResource)
        // The var is copied to a local so the null check and the writes see the same map.
        val events = trackingEvents
        // A null map writes flag 0; otherwise it writes flag 1, then the entry count, then each
        // key followed by its list, so two entries give 1, 2, key, list, key, list.
        if (events == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(events.size)
            events.entries.forEach {
                out.writeString(it.key)
                out.writeStringList(it.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CompanionAd> = CompanionAdCreator()
    }
}
