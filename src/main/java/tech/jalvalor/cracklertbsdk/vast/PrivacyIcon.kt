/*
 * An icon's image type, image URL, click-through and click trackers, parcelled as three strings
 * followed by a string list.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class PrivacyIcon(
    val mimeType: String,
    val staticResourceUrl: String?,
    val clickThroughUrl: String?,
    val clickTrackingUrls: List<String>
) : Parcelable {
    /**
     * Copied from mimeType once, when the icon is constructed.
     */
    @JvmField
    val sortKey: String = mimeType
    /**
     * imageData and url both return staticResourceUrl.
     */
    val imageData get() = staticResourceUrl
    val url get() = staticResourceUrl

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mimeType)
        dest.writeString(staticResourceUrl)
        dest.writeString(clickThroughUrl)
        dest.writeStringList(clickTrackingUrls)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrivacyIcon> {
            // A null type reads back as "" and a null tracker list as empty, while both URLs stay
            // nullable.
            override fun createFromParcel(source: Parcel) = PrivacyIcon(
                source.readString() ?: "", source.readString(), source.readString(), source.createStringArrayList() ?: arrayListOf()
            )
            override fun newArray(size: Int) = arrayOfNulls<PrivacyIcon>(size)
        }
    }
}
