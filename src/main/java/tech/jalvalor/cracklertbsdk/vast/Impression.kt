/*
 * A single impression URL made Parcelable by hand. The parcel holds only the string, and a null
 * read back becomes "".
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class Impression(val url: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Impression> {
            override fun createFromParcel(source: Parcel) = Impression(source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<Impression>(size)
        }
    }
}
