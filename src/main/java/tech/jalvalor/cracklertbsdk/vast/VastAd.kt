/*
 * The parsed VAST result, parcelled by hand as a presence int and the linear creative, then lists
 * and strings in a fixed order that createFromParcel reads back the same way.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class VastAd(
    val trackingEvents: LinearCreative?,
    val companions: List<CompanionAd>?,
    val privacyIcons: List<PrivacyIcon>?,
    val errorUrls: List<String>?,
    val impressionUrls: List<Impression>,
    val clickThroughUrl: String?,
    val clickTrackingUrls: List<String>?,
    val verifications: List<VastVerification?>?
) : Parcelable {
    /**
     * creative and companionAds are other names for trackingEvents and companions.
     */
    val creative get() = trackingEvents
    val companionAds get() = companions

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 0 marks an absent linear creative, and 1 means its fields follow directly.
        dest.writeInt(if (trackingEvents == null) 0 else 1)
        trackingEvents?.writeToParcel(dest, flags)
        // writeTypedList records a null list, which createTypedArrayList returns as null again, so
        // null and empty lists stay distinct.
        dest.writeTypedList(companions)
        dest.writeTypedList(privacyIcons)
        dest.writeStringList(errorUrls)
        dest.writeTypedList(impressionUrls)
        dest.writeString(clickThroughUrl)
        dest.writeStringList(clickTrackingUrls)
        dest.writeTypedList(verifications)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastAd> {
            // Only impressionUrls turns a null list into an empty one, because that property is
            // non-null.
            override fun createFromParcel(source: Parcel) = VastAd(
                if (source.readInt() == 0) null else LinearCreative.CREATOR.createFromParcel(source),
                source.createTypedArrayList(CompanionAd.CREATOR),
                source.createTypedArrayList(PrivacyIcon.CREATOR),
                source.createStringArrayList(),
                source.createTypedArrayList(Impression.CREATOR) ?: arrayListOf(),
                source.readString(),
                source.createStringArrayList(),
                source.createTypedArrayList(VastVerification.CREATOR)
            )
            override fun newArray(size: Int) = arrayOfNulls<VastAd>(size)
        }
    }
}
