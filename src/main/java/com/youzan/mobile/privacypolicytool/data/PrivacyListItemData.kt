/*
 * Holds one permission entry (title, content text, permission string and integer status), filled
 * by Gson from the SerializedName keys and passed between Android components as a Parcelable.
 */
package com.youzan.mobile.privacypolicytool.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PrivacyListItemData(
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("permission") val permission: String,
    @SerializedName("status") val status: Int
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them. The !! makes a null
     * string in the parcel throw instead of producing a null field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(permission)
        parcel.writeInt(status)
    }

    companion object CREATOR : Parcelable.Creator<PrivacyListItemData> {
        override fun createFromParcel(parcel: Parcel): PrivacyListItemData {
            return PrivacyListItemData(parcel)
        }

        override fun newArray(size: Int): Array<PrivacyListItemData?> {
            return arrayOfNulls(size)
        }
    }
}
