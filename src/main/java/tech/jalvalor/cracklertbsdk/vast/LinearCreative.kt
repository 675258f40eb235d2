/*
 * Parcels a LinearCreative by hand, and createFromParcel reads the fields in exactly the order
 * writeToParcel writes them.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/** The VAST Linear creative: its media files, tracking events by name, and skip offset in seconds. */
data class LinearCreative(
    val mediaFiles: List<MediaFile>,
    val events: Map<String, List<String>>,
    val skipOffset: Double?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(mediaFiles)
        // The map is written as a count followed by name and URL-list pairs, so the reader knows
        // how many pairs to read.
        dest.writeInt(events.size)
        events.forEach { (name, urls) ->
            dest.writeString(name)
            dest.writeStringList(urls)
        }
        // writeValue also records null, so a missing skip offset survives the round trip.
        dest.writeValue(skipOffset)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinearCreative> {
            override fun createFromParcel(source: Parcel): LinearCreative {
                val media = source.createTypedArrayList(MediaFile.CREATOR) ?: arrayListOf()
                // LinkedHashMap keeps the events in the order they were written.
                val events = LinkedHashMap<String, List<String>>()
                repeat(source.readInt()) { events[source.readString() ?: ""] = source.createStringArrayList() ?: arrayListOf() }
                return LinearCreative(media, events, source.readValue(Double::class.java.classLoader) as Double?)
            }
            override fun newArray(size: Int) = arrayOfNulls<LinearCreative>(size)
        }
    }
}
