/*
 * Holds one server message with its request identifiers, channel, body and status, read from JSON
 * by the serialized names and passed in a Parcel.
 */
package com.youzan.mobile.zanim

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("version") val version: Int,
    @SerializedName("reqType") val reqType: Int,
    @SerializedName("reqId") val reqId: String,
    @SerializedName("requestChannel") val requestChannel: String,
    @SerializedName("body") val body: String,
    @SerializedName("status") val status: Int
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them (int, int, three strings, int);
     * changing either side alone shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(version)
        parcel.writeInt(reqType)
        parcel.writeString(reqId)
        parcel.writeString(requestChannel)
        parcel.writeString(body)
        parcel.writeInt(status)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be called CREATOR, since Android finds the parcel creator by that static field name.
     */
    companion object CREATOR : Parcelable.Creator<Response> {
        override fun createFromParcel(parcel: Parcel): Response {
            return Response(parcel)
        }

        override fun newArray(size: Int): Array<Response?> {
            return arrayOfNulls(size)
        }
    }
}
