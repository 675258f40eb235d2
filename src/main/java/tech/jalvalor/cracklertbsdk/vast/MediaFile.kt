/*
 * One media file's URL, MIME type and bitrate, parcelled in that order as two strings and an int.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class MediaFile(val url: String, val mimeType: String, val bitrate: Int) : Parcelable {
    /**
     * type and key both return mimeType, and value returns url.
     */
    val type get() = mimeType
    val key get() = mimeType
    val value get() = url

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(mimeType)
        dest.writeInt(bitrate)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFile> {
            // Null strings read back as "".
            override fun createFromParcel(source: Parcel) = MediaFile(source.readString() ?: "", source.readString() ?: "", source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<MediaFile>(size)
        }
    }
}
