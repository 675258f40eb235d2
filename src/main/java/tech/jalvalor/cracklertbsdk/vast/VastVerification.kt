/*
 * Holds one verification entry with its vendor, script resource and parameters, and writes it to a
 * Parcel as three strings in that order; VastVerificationCreator, exposed as CREATOR, must read
 * them back in the same order.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class VastVerification(val vendor: String, var jsResource: String?, var params: String?):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Verification(vendor=$vendor, jsResource=$jsResource, params=$params)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.vendor)
        dest.writeString(this.jsResource)
        dest.writeString(this.params)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VastVerification> = VastVerificationCreator()
    }
}
