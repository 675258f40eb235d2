/*
 * Parcelable creators for CompanionAd and VastVerification. They read fields by position, so their
 * order has to match the order in which the values were written.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

class CompanionAdCreator : Parcelable.Creator<CompanionAd> {
    override fun createFromParcel(source: Parcel): CompanionAd {
        // Null id, width, height and type become "", while the resource and click URLs stay
        // nullable.
        val id = source.readString() ?: ""
        val width = source.readString() ?: ""
        val height = source.readString() ?: ""
        val mimeType = source.readString() ?: ""
        val staticResourceUrl = source.readString()
        val clickThroughUrl = source.readString()
        val clickTrackingUrls = source.createStringArrayList() ?: arrayListOf()
        val iFrameResource = source.readString()
        val htmlResource = source.readString()
        // The events map is preceded by a presence int (0 for null) and then a count of pairs. For
        // example, 1, 2, "start", [..], "complete", [..] yields two entries.
        val events = if (source.readInt() == 0) null else LinkedHashMap<String, List<String>>().apply {
            repeat(source.readInt()) { put(source.readString() ?: "", source.createStringArrayList() ?: arrayListOf()) }
        }
        return CompanionAd(id, width, height, mimeType, staticResourceUrl, clickThroughUrl, clickTrackingUrls, iFrameResource, htmlResource, events)
    }

    override fun newArray(size: Int) = arrayOfNulls<CompanionAd>(size)
}

class VastVerificationCreator : Parcelable.Creator<VastVerification> {
    override fun createFromParcel(source: Parcel) = VastVerification(source.readString() ?: "", source.readString(), source.readString())

    override fun newArray(size: Int) = arrayOfNulls<VastVerification>(size)
}
